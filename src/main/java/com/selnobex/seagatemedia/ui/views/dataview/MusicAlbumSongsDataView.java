/*
 * Builds and fills the song list of a music album, using only header rows and song rows. Songs are
 * bound first through the holder's general setData and then through MusicAlbumSongItemLayout,
 * which also receives the song before it. Every non-null item then goes to the album-songs header
 * binder.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.MusicAlbumSongItemLayout;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

public class MusicAlbumSongsDataView extends AbstractDataView<AudioFile> {

    public MusicAlbumSongsDataView(Context context) {
        super(context);
    }

    public MusicAlbumSongsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int height) {
        // Only HEADER and SONG_ITEM ordinals produce a holder; other types return null, and an
        // out-of-range ordinal throws.
        BaseListAdapter.ItemType itemType = BaseListAdapter.ItemType.values()[viewType];
        switch (itemType) {
            case HEADER:
                SectionHeaderLayout headerLayout =
                        (SectionHeaderLayout) inflater.inflate(LayoutResolver.headerLayout(),
                                parent, false);
                // The whole header row takes the header action listener, with no long-click
                // listener.
                headerLayout.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(headerLayout);
            case SONG_ITEM:
                MusicAlbumSongItemLayout songLayout =
                        (MusicAlbumSongItemLayout) inflater.inflate(
                                LayoutResolver.musicAlbumSongLayout(viewMode), parent, false);
                songLayout.setOnClickListener(onItemClickListener);
                songLayout.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(songLayout);
            default:
                return null;
        }
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<AudioFile>.DataAdapter adapter,
                                            GenericViewHolder holder, int position) {
        FileEntry item = adapter.getItem(position);
        if (item == null) {
            // A null item stops binding before setData, so nothing in the holder is changed.
            return;
        }

        holder.setData(item, dataDisplayType);
        if (holder.getHolderView() instanceof MusicAlbumSongItemLayout) {
            // The previous item is null only for position 0; at position 5 the layout gets the
            // items at 5 and 4. A null returned by that neighbour read is passed through as is.
            AudioFile prevItem = position != 0 ? adapter.getItem(position - 1) : null;
            ((MusicAlbumSongItemLayout) holder.getHolderView()).setValue(
                    (AudioFile) item, prevItem, dataDisplayType);
        }

        // The header binder runs for every non-null item, whatever layout the holder uses.
        MediaHeaderBindFactory.bindMusicAlbumSongsHeader(adapter, item, holder, position);
    }
}
