/*
 * Shows cloud documents as a list of section headers and document rows, built on AbstractDataView.
 * The base class asks for a holder for each view type. This class builds it by inflating the
 * resolved layout and attaching the shared click listeners. For each position it then fills the
 * holder, gives the document row its entry plus the entry just before it, and lets
 * MediaHeaderBindFactory bind header data for that position.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.DocumentItemLayout;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;

public class AllDocumentsDataView extends AbstractDataView<CloudDocument> {

    public AllDocumentsDataView(Context context) {
        super(context);

    }

    public AllDocumentsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // Passes -1 as the section position, so both creation paths share the single switch below.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int sectionItemPosition) {
        // viewType is read as an ordinal of BaseListAdapter.ItemType. A value outside that enum's
        // range throws ArrayIndexOutOfBoundsException, and any type not listed here returns null.
        switch (BaseListAdapter.ItemType.values()[viewType]) {
            case HEADER:
                // With attachToRoot false, the parent only supplies layout params and the list
                // attaches the row itself. The cast throws ClassCastException if the layout's root
                // is another view class.
                SectionHeaderLayout shl = (SectionHeaderLayout) inflater.inflate(
                        LayoutResolver.headerLayout(), parent, false);
                shl.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(shl);
            case DOC_ITEM:
                DocumentItemLayout ddil = (DocumentItemLayout) inflater.inflate(
                        LayoutResolver.documentItemLayout(viewMode), parent, false);
                ddil.setOnClickListener(onItemClickListener);
                ddil.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(ddil);
        }
        return null;
    }

    @Override
    protected void onBindSpecificViewHolder(DataAdapter adapter, GenericViewHolder holder,
                                            int position) {
        // A null entry leaves the holder untouched, so a recycled holder keeps what it showed
        // before.
        FileEntry item = adapter.getItem(position);
        if (item != null) {
            holder.setData(item, dataDisplayType);
            // The check is on the view class, not the entry, so the CloudDocument cast relies on
            // document rows only being bound to documents. Position 0 has no predecessor and gets
            // null; position 5 gets the entry at 4. The header bind below runs for every non-null
            // entry, whatever the row type.
            if (holder.getHolderView() instanceof DocumentItemLayout) {
                ((DocumentItemLayout) holder.getHolderView()).setValue(
                    (CloudDocument) item,
                    (position == 0) ? null : adapter.getItem(position - 1),
                    dataDisplayType
                );
            }

            //Bind header data
            MediaHeaderBindFactory.bindDocHeader(adapter, item, holder, position);
        }
    }

}
