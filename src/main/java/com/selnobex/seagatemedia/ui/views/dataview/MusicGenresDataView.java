/*
 * Creates and binds rows for a list of music genres built from Document2 entries. Only
 * MUSIC_GENRE_ITEM gets a holder. That holder wraps a MusicGenreItemLayout inflated for the
 * current ViewMode, with the base class's click and long-click listeners attached. Binding gives
 * each non-null entry to the holder and then to the genre layout, with no previous-entry argument
 * and no section-header pass.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MusicGenreItemLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.Document2;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class MusicGenresDataView extends AbstractDataView<Document2> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // Passes -1 because no span count is known here, and the four-argument form does not use
        // it anyway.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // Indexes ItemType.values() by ordinal, so viewType must lie within the enum's range or
        // the lookup throws.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case MUSIC_GENRE_ITEM:
            MusicGenreItemLayout itemLayout = (MusicGenreItemLayout) inflater.inflate(
                    LayoutResolver.musicGenreItemLayout(viewMode), parent, false);
            itemLayout.setOnClickListener(onItemClickListener);
            itemLayout.setOnLongClickListener(onItemLongClickedListener);
            holder = new GenericViewHolder(itemLayout);
            break;
        // Headers and every other type land here and get a null holder, so this view's adapter
        // must report only genre items.
        default:
            break;
        }

        return holder;
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<Document2>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        if (data != null) {
            holder.setData(data, dataDisplayType);
            // The instanceof check guards the cast, so a holder wrapping any other view gets only
            // setData.
            if (holder.getHolderView() instanceof MusicGenreItemLayout) {
                ((MusicGenreItemLayout) holder.getHolderView()).setValue((Document2) data,
                        dataDisplayType);
            }
        }
    }

    public MusicGenresDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicGenresDataView(Context context) {
        super(context);
    }
}
