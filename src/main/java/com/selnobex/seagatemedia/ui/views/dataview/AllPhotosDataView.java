/*
 * Shows image files as photo rows built on AbstractDataView, with optional reordering. The photo
 * view type gets its holder by inflating the LayoutResolver layout for the current ViewMode and
 * attaching the shared click and long-click listeners. Binding fills the holder, passes the image
 * and display type to the photo row, then lets MediaHeaderBindFactory handle header data for that
 * position.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.PhotoItemLayout;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;

public class AllPhotosDataView extends AbstractDataView<ImageFile> {

    // determines whether the photo items can change position within the data adapter/dataview
    private boolean allowsReordering;

    public AllPhotosDataView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the reordering flag; the other two leave it false, so
     * allowsReordering() reports false for views built by them.
     */
    public AllPhotosDataView(Context context, boolean allowsReordering) {
        super(context);
        this.allowsReordering = allowsReordering;
    }

    public AllPhotosDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean allowsReordering() {
        return allowsReordering;
    }


    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // Passes -1 as the section position, so creation always goes through the four-argument
        // switch.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int sectionItemPosition) {
        // viewType is an ordinal of BaseListAdapter.ItemType, and an out-of-range value throws.
        // Only PHOTO_ITEM is handled, so every other type, headers included, yields null.
        switch (BaseListAdapter.ItemType.values()[viewType]) {
            case PHOTO_ITEM:
                // The parent is passed only for layout params; attachToRoot false leaves adding
                // the row to the list.
                PhotoItemLayout pmil = (PhotoItemLayout) inflater.inflate(
                        LayoutResolver.photoItemLayout(viewMode), parent, false);
                pmil.setOnClickListener(onItemClickListener);
                pmil.setOnLongClickListener(onItemLongClickedListener);
                return new GenericViewHolder(pmil);
        }
        return null;
    }

    @Override
    protected void onBindSpecificViewHolder(DataAdapter adapter, GenericViewHolder holder,
                                            int position) {
        // A null entry skips all binding, including the header step.
        FileEntry item = adapter.getItem(position);
        if (item != null) {
            holder.setData(item, dataDisplayType);
            // The photo row takes only the entry and display type. The cast assumes that photo
            // rows always hold ImageFile entries.
            if (holder.getHolderView() instanceof PhotoItemLayout) {
                ((PhotoItemLayout) holder.getHolderView()).setValue((ImageFile) item,
                    dataDisplayType);
            }

            //Bind header data
            MediaHeaderBindFactory.bindPhotoHeader(adapter, item, holder, position);
        }
    }

}
