/*
 * Creates and binds video album rows backed by LinkItem entries, split by section headers. The
 * view-type integer maps back to a BaseListAdapter.ItemType. HEADER gives a clickable
 * SectionHeaderLayout, VIDEO_ALBUM_ITEM gives a VideoAlbumItemLayout inflated for the current
 * ViewMode, and other types give a null holder. Binding hands each non-null entry to the holder
 * and also gives album rows the entry before them. It then calls
 * MediaHeaderBindFactory.bindVideoAlbumsHeader for the same position.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.ui.views.VideoAlbumItemLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class VideoAlbumsDataView extends AbstractDataView<LinkItem> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // The four-argument form ignores spanCount, so -1 only fills the parameter.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // viewType is treated as an ItemType ordinal, so a value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case HEADER:
            SectionHeaderLayout headerLayout = (SectionHeaderLayout) inflater.inflate(
                    LayoutResolver.headerLayout(), parent, false);
            // Header clicks go to headerActionClickListener, kept apart from the item click and
            // long-click listeners used by album rows.
            headerLayout.setOnClickListener(headerActionClickListener);
            holder = new GenericViewHolder(headerLayout);
            break;
        case VIDEO_ALBUM_ITEM:
            VideoAlbumItemLayout itemLayout = (VideoAlbumItemLayout) inflater.inflate(
                    LayoutResolver.videoAlbumItemLayout(viewMode), parent, false);
            itemLayout.setOnClickListener(onItemClickListener);
            itemLayout.setOnLongClickListener(onItemLongClickedListener);
            holder = new GenericViewHolder(itemLayout);
            break;
        default:
            break;
        }

        return holder;
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<LinkItem>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        if (data != null) {
            holder.setData(data, dataDisplayType);
            // Unlike the music rows, setValue here takes no display type. Album rows get the
            // previous entry: position 2 gets item 1, and position 0 gets null.
            if (holder.getHolderView() instanceof VideoAlbumItemLayout) {
                ((VideoAlbumItemLayout) holder.getHolderView()).setValue(
                        (LinkItem) data, position != 0 ? adapter.getItem(position - 1) : null);
            }

            // Called for every non-null entry, header or album row alike, after the row-specific
            // binding above.
            MediaHeaderBindFactory.bindVideoAlbumsHeader(adapter, data, holder, position);
        }
    }

    public VideoAlbumsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoAlbumsDataView(Context context) {
        super(context);
    }
}
