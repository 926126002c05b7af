/*
 * Shows video items as a list of section headers and video rows, built on AbstractDataView. For
 * each view type it inflates the layout LayoutResolver gives for the current ViewMode and attaches
 * the shared listeners: header action clicks for headers, and item clicks and long clicks for
 * videos. Binding fills the holder, gives the video row its entry, the entry before it and the
 * display type, then binds header data through MediaHeaderBindFactory.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.ui.views.VideoItemLayout;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;

public class AllVideosDataView extends AbstractDataView<VideoItem> {

    public AllVideosDataView(Context context) {
        super(context);
    }

    public AllVideosDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // Passes -1 as the section position, so both creation paths share the switch below.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int sectionItemPosition) {
        // viewType is read as a BaseListAdapter.ItemType ordinal and throws when out of range;
        // types other than HEADER and VIDEO_ITEM return null.
        switch (BaseListAdapter.ItemType.values()[viewType]) {
            case HEADER:
                SectionHeaderLayout shl = (SectionHeaderLayout) inflater.inflate(
                        LayoutResolver.headerLayout(), parent, false);
                shl.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(shl);
            case VIDEO_ITEM:
                // Inflated with attachToRoot false so the list attaches the row; the cast requires
                // the layout root to be a VideoItemLayout.
                VideoItemLayout vtl = (VideoItemLayout) inflater.inflate(
                        LayoutResolver.videoItemLayout(viewMode), parent, false);
                vtl.setOnClickListener(onItemClickListener);
                vtl.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(vtl);
        }
        return null;
    }

    @Override
    protected void onBindSpecificViewHolder(DataAdapter adapter, GenericViewHolder holder,
                                            int position) {
        // A null entry skips binding entirely, header step included.
        FileEntry item = adapter.getItem(position);
        if (item != null) {
            holder.setData(item, dataDisplayType);
            // The instanceof test is on the view, so the VideoItem cast relies on video rows only
            // holding videos. Position 0 passes null as its predecessor; position 7 passes the
            // entry at 6.
            if (holder.getHolderView() instanceof VideoItemLayout) {
                ((VideoItemLayout) holder.getHolderView()).setValue(
                    (VideoItem) item,
                    (position == 0) ? null : adapter.getItem(position - 1),
                    dataDisplayType
                );
            }

            //Bind header data
            MediaHeaderBindFactory.bindVideoHeader(adapter, item, holder, position);
        }
    }

}
