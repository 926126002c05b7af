/*
 * Lists songs like AllSongsDataView, but song rows use the now-playing song layout. Both creation
 * overrides are replaced: headers are built as in the parent, and SONG_ITEM inflates
 * LayoutResolver.nowPlayingSongLayout for the current ViewMode. Binding repeats the parent's
 * steps: fill the holder, give the song row its entry, the previous entry and the display type
 * with the fixed false flag, then bind header data.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.ui.views.SongItemLayout;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;

/**
 * Song list that uses the now-playing layout for its song rows.
 */
public class AllSongsNowPlaylingDataView extends AllSongsDataView {


    /**
     * Same setup as the parent; only the layout chosen during holder creation differs.
     */
    public AllSongsNowPlaylingDataView(Context context) {
        super(context);

    }


    public AllSongsNowPlaylingDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // Dynamic dispatch sends this call to this class's four-argument method, not the parent's,
        // so both creation paths use the now-playing layout.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int sectionItemPosition) {
        // An ordinal outside BaseListAdapter.ItemType throws; types other than HEADER and
        // SONG_ITEM give null.
        switch (BaseListAdapter.ItemType.values()[viewType]) {
            case HEADER:
                SectionHeaderLayout shl = (SectionHeaderLayout) inflater.inflate(
                        LayoutResolver.headerLayout(), parent, false);
                shl.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(shl);
            case SONG_ITEM:
                // The now-playing layout's root must still be a SongItemLayout, or this cast
                // throws ClassCastException.
                SongItemLayout smil = (SongItemLayout) inflater.inflate(
                        LayoutResolver.nowPlayingSongLayout(viewMode), parent, false);
                smil.setOnClickListener(onItemClickListener);
                smil.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(smil);
        }
        return null;
    }

    @Override
    protected void onBindSpecificViewHolder(DataAdapter adapter, GenericViewHolder holder,
                                            int position) {
        // A null entry skips all binding, so a recycled holder keeps its old content.
        FileEntry item = adapter.getItem(position);
        if (item != null) {
            holder.setData(item, dataDisplayType);
            // At position 0 the previous entry is null; otherwise it is the entry at position - 1.
            // The cast assumes song rows only hold AudioFile entries.
            if (holder.getHolderView() instanceof SongItemLayout) {
                ((SongItemLayout) holder.getHolderView()).setValue(
                    (AudioFile) item,
                    (position == 0) ? null : adapter.getItem(position - 1),
                    dataDisplayType,
                    false
                );
            }

            //Bind header data
            MediaHeaderBindFactory.bindSongHeader(adapter, item, holder, position);
        }
    }

}
