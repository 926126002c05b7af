/*
 * Creates and binds song rows for a music genre list on top of AbstractDataView. The adapter's
 * view-type integer is turned back into a BaseListAdapter.ItemType. HEADER yields a clickable
 * section header, SONG_ITEM yields a song row inflated for the current ViewMode, and any other
 * type yields a null holder. Binding fetches the entry for the position and hands it to the
 * holder. Song rows also get their predecessor, and binding ends with
 * MediaHeaderBindFactory.bindGenreSongHeader for the same position.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.MusicGenreSongItemLayout;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class MusicGenreSongsDataView extends AbstractDataView<AudioFile> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // Delegates with a span count of -1, which the four-argument form ignores.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // Relies on viewType being an ItemType ordinal, so an out-of-range value throws before the
        // switch is reached.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case HEADER:
            SectionHeaderLayout headerLayout = (SectionHeaderLayout) inflater.inflate(
                    LayoutResolver.headerLayout(), parent, false);
            headerLayout.setOnClickListener(headerActionClickListener);
            holder = new GenericViewHolder(headerLayout);
            break;
        case SONG_ITEM:
            // The root of the resolved layout must be a MusicGenreSongItemLayout, or this cast
            // throws ClassCastException.
            MusicGenreSongItemLayout itemLayout = (MusicGenreSongItemLayout) inflater.inflate(
                    LayoutResolver.musicGenreSongLayout(viewMode), parent, false);
            itemLayout.setOnClickListener(onItemClickListener);
            itemLayout.setOnLongClickListener(onItemLongClickedListener);
            holder = new GenericViewHolder(itemLayout);
            break;
        // A null holder comes back for any other type, so the adapter must not report other types
        // for this view.
        default:
            break;
        }

        return holder;
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<AudioFile>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        // A missing entry skips all binding, including the header call below.
        if (data != null) {
            holder.setData(data, dataDisplayType);
            // Song rows get the entry one position earlier: position 1 gets item 0, and position 0
            // gets null. Header holders fail this check and get only setData.
            if (holder.getHolderView() instanceof MusicGenreSongItemLayout) {
                ((MusicGenreSongItemLayout) holder.getHolderView()).setValue((AudioFile) data,
                        position != 0 ? adapter.getItem(position - 1) : null, dataDisplayType);
            }

            MediaHeaderBindFactory.bindGenreSongHeader(adapter, data, holder, position);
        }
    }

    public MusicGenreSongsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicGenreSongsDataView(Context context) {
        super(context);
    }

}
