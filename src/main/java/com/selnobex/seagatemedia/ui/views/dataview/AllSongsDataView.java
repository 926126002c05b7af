/*
 * Shows audio files as a list of section headers and song rows, built on AbstractDataView. View
 * types map to inflated layouts: headers get the header action listener, and song rows get the
 * item click and long-click listeners. Binding fills the holder, gives the song row its entry, the
 * previous entry and the display type, then binds header data through MediaHeaderBindFactory.
 * AllSongsNowPlaylingDataView extends this class and replaces both of these steps.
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

public class AllSongsDataView extends AbstractDataView<AudioFile> {

    public AllSongsDataView(Context context) {
        super(context);

    }


    public AllSongsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // Passes -1 as the section position so both creation paths share one switch.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int sectionItemPosition) {
        // viewType must be a valid BaseListAdapter.ItemType ordinal or this throws; types other
        // than HEADER and SONG_ITEM return null.
        switch (BaseListAdapter.ItemType.values()[viewType]) {
            case HEADER:
                // Inflated without attaching, so the list adds the row; the cast needs the header
                // layout's root to be a SectionHeaderLayout.
                SectionHeaderLayout shl = (SectionHeaderLayout) inflater.inflate(
                        LayoutResolver.headerLayout(), parent, false);
                shl.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(shl);
            case SONG_ITEM:
                SongItemLayout smil = (SongItemLayout) inflater.inflate(
                        LayoutResolver.songItemLayout(viewMode), parent, false);
                smil.setOnClickListener(onItemClickListener);
                smil.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(smil);
        }
        return null;
    }

    @Override
    protected void onBindSpecificViewHolder(DataAdapter adapter, GenericViewHolder holder,
                                            int position) {
        // A null entry skips every binding step, header included.
        FileEntry item = adapter.getItem(position);
        if (item != null) {
            holder.setData(item, dataDisplayType);
            // The previous entry is null at position 0; at position 3 it is the entry at 2. The
            // fourth argument is fixed to false for every row of this list. The AudioFile cast
            // assumes song rows only hold audio entries.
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
