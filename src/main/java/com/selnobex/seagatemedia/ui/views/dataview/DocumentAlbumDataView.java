/*
 * Shows folders of documents as section headers and album rows, built on AbstractDataView. Holder
 * creation inflates the header or album layout and attaches the shared listeners: header action
 * clicks for headers, and item clicks and long clicks for albums. Binding fills the holder, gives
 * the album row its folder and the entry before it, then binds header data through
 * MediaHeaderBindFactory.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.DocumentAlbumItemLayout;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;

public class DocumentAlbumDataView extends AbstractDataView<FolderEntry> {

    public DocumentAlbumDataView(Context context) {
        super(context);

    }

    public DocumentAlbumDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // Passes -1 as the section position so creation always uses the four-argument switch.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int sectionItemPosition) {
        // viewType must be a BaseListAdapter.ItemType ordinal or this throws; types other than
        // HEADER and DOC_ALBUM_ITEM return null.
        switch (BaseListAdapter.ItemType.values()[viewType]) {
            case HEADER:
                SectionHeaderLayout shl = (SectionHeaderLayout) inflater.inflate(
                        LayoutResolver.headerLayout(), parent, false);
                shl.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(shl);
            case DOC_ALBUM_ITEM:
                // The layout is chosen by the current ViewMode and inflated without attaching; the
                // cast needs its root to be a DocumentAlbumItemLayout.
                DocumentAlbumItemLayout dfil = (DocumentAlbumItemLayout) inflater.inflate(
                        LayoutResolver.documentAlbumItemLayout(viewMode), parent, false);
                dfil.setOnClickListener(onItemClickListener);
                dfil.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(dfil);
        }
        return null;
    }

    @Override
    protected void onBindSpecificViewHolder(DataAdapter adapter, GenericViewHolder holder,
                                            int position) {
        // A null entry skips all binding, so the holder keeps its previous content.
        FileEntry item = adapter.getItem(position);
        if (item != null) {
            holder.setData(item, dataDisplayType);
            // The album row gets no display type, only the folder and its predecessor, which is
            // null at position 0 and the entry at position - 1 otherwise. The FolderEntry cast
            // assumes album rows only hold folders.
            if (holder.getHolderView() instanceof DocumentAlbumItemLayout) {
                ((DocumentAlbumItemLayout) holder.getHolderView()).setValue(
                    (FolderEntry) item,
                    (position == 0) ? null : adapter.getItem(position - 1)
                );
            }

            //Bind header data
            MediaHeaderBindFactory.bindDocAlbumHeader(adapter, item, holder, position);
        }
    }

}
