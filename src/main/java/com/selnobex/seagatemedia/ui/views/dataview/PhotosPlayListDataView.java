/*
 * Creates and binds photo playlist rows backed by Album entries. Only the PHOTO_PLAYLIST_ITEM view
 * type yields a holder. That holder wraps a PhotosPlaylistsItemLayout inflated for the current
 * ViewMode, with the base class's click and long-click listeners attached. Binding gives each
 * non-null entry to the holder along with the display type, then to the playlist layout, which
 * takes the entry alone.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.PhotosPlaylistsItemLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class PhotosPlayListDataView extends AbstractDataView<Album> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // Passes -1 for the span count, which the four-argument form ignores.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // ItemType.values() is indexed by viewType, so the value must be a valid ordinal or the
        // lookup throws.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case PHOTO_PLAYLIST_ITEM:
            // attachToRoot is false, so parent only supplies layout parameters and the view is not
            // added to it here.
            PhotosPlaylistsItemLayout itemLayout = (PhotosPlaylistsItemLayout) inflater.inflate(
                    LayoutResolver.photosPlaylistLayout(viewMode), parent, false);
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
    protected void onBindSpecificViewHolder(AbstractDataView<Album>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        if (data != null) {
            holder.setData(data, dataDisplayType);
            // The instanceof test guards the layout cast. The cast to Album relies on the adapter
            // holding Album entries.
            if (holder.getHolderView() instanceof PhotosPlaylistsItemLayout) {
                ((PhotosPlaylistsItemLayout) holder.getHolderView()).setValue((Album) data);
            }
        }
    }

    public PhotosPlayListDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotosPlayListDataView(Context context) {
        super(context);
    }
}
