/*
 * Creates and binds date-taken rows for a photo list, each backed by a Bucket entry.
 * PHOTO_DATE_TAKEN_ITEM is the single view type with a holder. That holder wraps a
 * PhotosDateTakenItemLayout inflated for the current ViewMode and wired to the base class's
 * listeners. Binding hands each non-null entry to the holder with the display type, then to the
 * layout, which takes only the entry.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.PhotosDateTakenItemLayout;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.Bucket;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

public class PhotosDateTakenDataView extends AbstractDataView<Bucket> {

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent,
            int viewType, ViewMode viewMode) {
        // The four-argument form never reads spanCount, so -1 has no effect.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
            ViewMode viewMode, int spanCount) {
        GenericViewHolder holder = null;
        // viewType is taken as an ItemType ordinal, so an out-of-range value throws before the
        // switch.
        BaseListAdapter.ItemType type = BaseListAdapter.ItemType.values()[viewType];
        switch (type) {
        case PHOTO_DATE_TAKEN_ITEM:
            PhotosDateTakenItemLayout itemLayout = (PhotosDateTakenItemLayout) inflater.inflate(
                    LayoutResolver.photosDateTakenLayout(viewMode), parent, false);
            itemLayout.setOnClickListener(onItemClickListener);
            itemLayout.setOnLongClickListener(onItemLongClickedListener);
            holder = new GenericViewHolder(itemLayout);
            break;
        // Any other type leaves the holder null, so the adapter must report only date-taken items
        // here.
        default:
            break;
        }

        return holder;
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<Bucket>.DataAdapter adapter,
            GenericViewHolder holder, int position) {
        FileEntry data = adapter.getItem(position);
        // A null entry skips both setData and setValue for this position.
        if (data != null) {
            holder.setData(data, dataDisplayType);
            if (holder.getHolderView() instanceof PhotosDateTakenItemLayout) {
                ((PhotosDateTakenItemLayout) holder.getHolderView()).setValue((Bucket) data);
            }
        }
    }

    public PhotosDateTakenDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotosDateTakenDataView(Context context) {
        super(context);
    }
}
