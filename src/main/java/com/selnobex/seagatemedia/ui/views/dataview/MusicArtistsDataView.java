/*
 * Creates and binds music-artist list rows for the generic AbstractDataView adapter. The view-type
 * integer maps back to a BaseListAdapter.ItemType. That type picks either a clickable section
 * header or an artist row inflated for the current ViewMode. Binding hands each non-null entry to
 * its holder and also gives artist rows the entry before it. It then lets MediaHeaderBindFactory
 * bind header content for that position. Listeners are read from base-class fields when a row is
 * created, so later changes to those fields do not reach rows that already exist.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.MusicArtistItemLayout;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class MusicArtistsDataView extends AbstractDataView<Thumbnail> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // The four-argument form never reads spanCount, so the -1 passed here has no effect.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // viewType is used as an ItemType ordinal, so a value outside the enum throws
        // ArrayIndexOutOfBoundsException instead of reaching default.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case HEADER:
            // attachToRoot is false, so parent only supplies layout parameters. The root of the
            // header layout must be a SectionHeaderLayout or this cast fails.
            SectionHeaderLayout headerLayout = (SectionHeaderLayout) inflater.inflate(
                    LayoutResolver.headerLayout(), parent, false);
            headerLayout.setOnClickListener(headerActionClickListener);
            holder = new GenericViewHolder(headerLayout);
            break;
        case MUSIC_ARTIST_ITEM:
            MusicArtistItemLayout itemLayout = (MusicArtistItemLayout) inflater.inflate(
                    LayoutResolver.musicArtistItemLayout(viewMode), parent, false);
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
    protected void onBindSpecificViewHolder(AbstractDataView<Thumbnail>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        if (data != null) {
            holder.setData(data, dataDisplayType);

            // Header holders fail this check and get only setData. Artist rows also get the
            // previous entry: position 3 receives item 2, and position 0 receives null.
            if (holder.getHolderView() instanceof MusicArtistItemLayout) {
                ((MusicArtistItemLayout) holder.getHolderView()).setValue((Thumbnail) data,
                        position != 0 ? adapter.getItem(position - 1) : null,
                        dataDisplayType);
            }

            // Runs for every non-null entry, header or artist row alike, after the row-specific
            // binding above.
            MediaHeaderBindFactory.bindMusicArtistHeader(adapter, data, holder, position);
        }
    }

    public MusicArtistsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicArtistsDataView(Context context) {
        super(context);
    }
}
