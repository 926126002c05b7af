/*
 * Builds and fills a list of music albums, using only header rows and album rows whose items are
 * of type Photo. An album row is bound through the holder's setData and then through
 * MusicAlbumItemLayout, which also receives the preceding item. Every non-null item is then handed
 * to the music-album header binder.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.MusicAlbumItemLayout;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Photo;

public class MusicAlbumsDataView extends AbstractDataView<Photo> {

    public MusicAlbumsDataView(Context context) {
        super(context);
    }

    public MusicAlbumsDataView(Context context, AttributeSet attrs) {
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
        // The viewType is an ItemType ordinal; only HEADER and MUSIC_ALBUM_ITEM produce a holder,
        // other types return null, and an out-of-range value throws.
        BaseListAdapter.ItemType itemType = BaseListAdapter.ItemType.values()[viewType];
        switch (itemType) {
            case HEADER:
                SectionHeaderLayout headerLayout =
                        (SectionHeaderLayout) inflater.inflate(LayoutResolver.headerLayout(),
                                parent, false);
                headerLayout.setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(headerLayout);
            case MUSIC_ALBUM_ITEM:
                MusicAlbumItemLayout itemLayout =
                        (MusicAlbumItemLayout) inflater.inflate(
                                LayoutResolver.musicAlbumItemLayout(viewMode), parent, false);
                // Album rows take both the item click and long-click listeners, while the header
                // above takes only the header action listener.
                itemLayout.setOnClickListener(onItemClickListener);
                itemLayout.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(itemLayout);
            default:
                return null;
        }
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<Photo>.DataAdapter adapter,
                                            GenericViewHolder holder, int position) {
        FileEntry item = adapter.getItem(position);
        if (item == null) {
            // Nothing, including the header binder, runs for a null item.
            return;
        }

        holder.setData(item, dataDisplayType);
        if (holder.getHolderView() instanceof MusicAlbumItemLayout) {
            // For position 0 there is no predecessor, so null is passed; for position 2, the item
            // at 1 is passed.
            Photo prevItem = position != 0 ? adapter.getItem(position - 1) : null;
            ((MusicAlbumItemLayout) holder.getHolderView()).setValue(
                    (Photo) item, prevItem, dataDisplayType);
        }

        // Called for every non-null item, whatever the holder's layout.
        MediaHeaderBindFactory.bindMusicAlbumHeader(adapter, item, holder, position);
    }
}
