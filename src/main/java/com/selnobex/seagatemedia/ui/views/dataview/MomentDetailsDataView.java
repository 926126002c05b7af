/*
 * Builds and fills grid cells for a moment's contents, handling only single photos and videos.
 * Both cells come from the moments grid layouts in LayoutResolver and get the inherited item click
 * and long-click listeners. Their layout params are replaced with WRAP_CONTENT width and the
 * caller's height. Binding fills the cell from the item, with no header or footer step.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.PhotoItemLayout;
import com.selnobex.seagatemedia.ui.views.VideoItemLayout;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;

public class MomentDetailsDataView extends AbstractDataView<FileEntry> {

    public MomentDetailsDataView(Context context) {
        super(context);
    }

    public MomentDetailsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // Passing WRAP_CONTENT as the height makes the default cell wrap its content in both
        // directions.
        return onCreateSpecificViewHolder(parent, viewType, viewMode,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int height) {
        // The height is used as given. The three-argument overload passes
        // LayoutParams.WRAP_CONTENT, so those rows wrap their content.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);

        // viewType must be an ItemType ordinal in range, or this throws
        // ArrayIndexOutOfBoundsException.
        BaseListAdapter.ItemType itemType = BaseListAdapter.ItemType.values()[viewType];
        switch (itemType) {
            case VIDEO_ITEM:
                VideoItemLayout videoLayout =
                        (VideoItemLayout) inflater.inflate(
                                LayoutResolver.momentsVideoGridLayout(viewMode), parent, false);
                videoLayout.setOnClickListener(onItemClickListener);
                videoLayout.setOnLongClickListener(onItemLongClickedListener);
                // Setting params after inflation replaces those generated from parent; with a
                // caller height of 300, the cell becomes WRAP_CONTENT wide and 300 pixels tall.
                videoLayout.setLayoutParams(params);
                return new GenericViewHolder(videoLayout);
            case PHOTO_ITEM:
                PhotoItemLayout photoItemLayout =
                        (PhotoItemLayout) inflater.inflate(
                                LayoutResolver.momentsPhotoGridLayout(viewMode), parent, false);
                photoItemLayout.setOnClickListener(onItemClickListener);
                photoItemLayout.setOnLongClickListener(onItemLongClickedListener);
                photoItemLayout.setLayoutParams(params);
                return new GenericViewHolder(photoItemLayout);
            default:
                // Headers, footers and every other type return null; this view builds holders for
                // VIDEO_ITEM and PHOTO_ITEM rows only.
                return null;
        }
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<FileEntry>.DataAdapter adapter,
                                            GenericViewHolder holder,
                                            int position) {
        FileEntry item = adapter.getItem(position);
        if (item == null) {
            // Nothing is bound for a null item.
            return;
        }

        // Clears the selected flag, then casts the item to the model type the cell class requires:
        // a video cell must hold a VideoItem and a photo cell an ImageFile, or the cast throws
        // ClassCastException.
        item.setSelected(false);
        if (holder.getHolderView() instanceof VideoItemLayout) {
            ((VideoItemLayout)holder.getHolderView()).setValue((VideoItem) item, null,
                    dataDisplayType);
        } else if (holder.getHolderView() instanceof PhotoItemLayout) {
            ((PhotoItemLayout)holder.getHolderView()).setValue((ImageFile) item, dataDisplayType);
        }
    }
}
