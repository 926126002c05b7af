/*
 * Builds and fills the song list for a music artist, using only header rows and song rows. Song
 * rows are bound first through the holder's setData and then through MusicArtistSongItemLayout,
 * which also receives the preceding song. Every non-null item is then passed to the artist-songs
 * header binder.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.MusicArtistSongItemLayout;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

public class MusicArtistSongsDataView extends AbstractDataView<AudioFile> {

    public MusicArtistSongsDataView(Context context) {
        super(context);
    }

    public MusicArtistSongsDataView(Context context, AttributeSet attrs) {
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
        // Only HEADER and SONG_ITEM ordinals give a holder; other ItemTypes return null, and an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        BaseListAdapter.ItemType itemType = BaseListAdapter.ItemType.values()[viewType];
        switch (itemType) {
            case HEADER:
                SectionHeaderLayout headerLayout =
                        (SectionHeaderLayout) inflater.inflate(LayoutResolver.headerLayout(),
                                parent, false);
                // The header gets a single click listener for its whole view and no long-click
                // listener.
                headerLayout.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(headerLayout);
            case SONG_ITEM:
                MusicArtistSongItemLayout songLayout =
                        (MusicArtistSongItemLayout) inflater.inflate(
                                LayoutResolver.musicArtistSongLayout(viewMode), parent, false);
                // Each song row carries both item listeners inherited from AbstractDataView.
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
            // A null item skips setData, the layout value and the header binder.
            return;
        }

        // setData runs for every holder type, header rows included, before the song-specific
        // binding.
        holder.setData(item, dataDisplayType);
        if (holder.getHolderView() instanceof MusicArtistSongItemLayout) {
            // Position 0 has no predecessor and passes null; position 1 passes the item at 0, and
            // so on.
            AudioFile prevItem = position != 0 ? adapter.getItem(position - 1) : null;
            ((MusicArtistSongItemLayout) holder.getHolderView()).setValue(
                    (AudioFile) item, prevItem, dataDisplayType);
        }

        // The artist-songs header binder is called for every non-null item.
        MediaHeaderBindFactory.bindMusicArtistSongHeader(adapter, item, holder, position);
    }
}
