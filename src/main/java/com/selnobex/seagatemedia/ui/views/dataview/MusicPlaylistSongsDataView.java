/*
 * Creates and binds the song rows of one playlist. Unlike the other data views beside it, it
 * answers true to allowsReordering. Each SONG_ITEM view type gets a PlaylistSongsItemLayout
 * inflated for the current ViewMode and wired to the base class's click and long-click listeners.
 * Other types get a null holder. Binding passes each non-null entry to the holder, then to the
 * layout together with the entry before it.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.PlaylistSongsItemLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class MusicPlaylistSongsDataView extends AbstractDataView<AudioFile> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // The -1 span count is ignored by the four-argument form.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // viewType is read as an ItemType ordinal, so values beyond the enum throw
        // ArrayIndexOutOfBoundsException rather than reaching default.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case SONG_ITEM:
            PlaylistSongsItemLayout itemLayout = (PlaylistSongsItemLayout) inflater.inflate(
                    LayoutResolver.playlistSongLayout(viewMode), parent, false);
            itemLayout.setOnClickListener(onItemClickListener);
            itemLayout.setOnLongClickListener(onItemLongClickedListener);
            holder = new GenericViewHolder(itemLayout);
            break;
        default:
            // Types other than SONG_ITEM return a null holder, so the adapter must report only
            // song items for this view.
            break;
        }

        return holder;
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<AudioFile>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        if (data != null) {
            holder.setData(data, dataDisplayType);
            // The predecessor is looked up by position: position 4 gets item 3, and position 0
            // gets null because nothing precedes it.
            if (holder.getHolderView() instanceof PlaylistSongsItemLayout) {
                ((PlaylistSongsItemLayout) holder.getHolderView()).setValue(
                        (AudioFile) data, position != 0 ? adapter.getItem(position - 1) : null,
                        dataDisplayType);
            }
        }
    }

    @Override
    public boolean allowsReordering() {
        return true;
    }

    public MusicPlaylistSongsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPlaylistSongsDataView(Context context) {
        super(context);
    }

}
