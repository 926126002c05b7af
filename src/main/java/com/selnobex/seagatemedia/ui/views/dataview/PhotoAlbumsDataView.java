/*
 * Creates and binds rows for photo albums held as Category entries. A PHOTO_ALBUM_ITEM view type
 * produces a PhotoAlbumItemLayout inflated for the current ViewMode, with the base class's click
 * and long-click listeners. Every other type produces no holder. Binding passes each non-null
 * entry first to the holder with the display type, then to the album layout, which takes only the
 * entry.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.PhotoAlbumItemLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class PhotoAlbumsDataView extends AbstractDataView<Category> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // Delegates with -1 as the span count, which the four-argument form ignores.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // The view type is an ItemType ordinal, so a value past the end of the enum throws
        // ArrayIndexOutOfBoundsException.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case PHOTO_ALBUM_ITEM:
            // The root of the resolved layout must be a PhotoAlbumItemLayout, or this cast fails.
            PhotoAlbumItemLayout itemLayout = (PhotoAlbumItemLayout) inflater.inflate(
                    LayoutResolver.photoAlbumLayout(viewMode), parent, false);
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
    protected void onBindSpecificViewHolder(AbstractDataView<Category>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        if (data != null) {
            holder.setData(data, dataDisplayType);
            // The instanceof test guards the layout cast. The cast to Category relies on the
            // adapter holding Category entries.
            if (holder.getHolderView() instanceof PhotoAlbumItemLayout) {
                ((PhotoAlbumItemLayout)holder.getHolderView()).setValue((Category) data);
            }
        }
    }

    public PhotoAlbumsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoAlbumsDataView(Context context) {
        super(context);
    }
}
