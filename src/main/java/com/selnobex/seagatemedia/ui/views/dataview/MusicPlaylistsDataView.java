/*
 * Creates and binds rows for a list of music playlists held as Track entries. MUSIC_PLAYLIST_ITEM
 * is the only view type that gets a holder. That holder wraps a MusicPlaylistItemLayout inflated
 * for the current ViewMode, with the base listeners attached. Binding hands the entry to the
 * holder with the display type, then to the layout with the entry alone, because setValue here
 * takes neither a display type nor a previous entry.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MusicPlaylistItemLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class MusicPlaylistsDataView extends AbstractDataView<Track> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // Forwards with spanCount -1, a value the four-argument form never reads.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // ItemType.values() is indexed directly, so an out-of-range viewType throws rather than
        // reaching default.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case MUSIC_PLAYLIST_ITEM:
            MusicPlaylistItemLayout itemLayout = (MusicPlaylistItemLayout) inflater.inflate(
                    LayoutResolver.playlistItemLayout(viewMode), parent, false);
            itemLayout.setOnClickListener(onItemClickListener);
            itemLayout.setOnLongClickListener(onItemLongClickedListener);
            holder = new GenericViewHolder(itemLayout);
            break;
        // Other types return null, so the adapter must report only playlist items for this view.
        default:
            break;
        }

        return holder;
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<Track>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        // Null entries are skipped, so the holder receives no new data for that position.
        if (data != null) {
            holder.setData(data, dataDisplayType);
            if (holder.getHolderView() instanceof MusicPlaylistItemLayout) {
                ((MusicPlaylistItemLayout) holder.getHolderView()).setValue((Track) data);
            }
        }
    }

    public MusicPlaylistsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlaylistsDataView(Context context) {
        super(context);
    }
}
