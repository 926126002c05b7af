/*
 * Builds and fills the moments list, where sections of photo and video cells sit between header
 * and footer rows. The create step maps an ItemType ordinal to a header, footer, video or photo
 * layout and fixes the size of every row except headers. The bind step fills media cells, then
 * passes the item to the header or footer binder according to its sticky or archived flag. The up
 * and down visibility thresholds come from the inherited app properties.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.ui.views.MediaFooterBindFactory;
import com.selnobex.seagatemedia.ui.views.MediaHeaderBindFactory;
import com.selnobex.seagatemedia.ui.views.MomentsFooterLayout;
import com.selnobex.seagatemedia.ui.views.PhotoItemLayout;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.ui.views.VideoItemLayout;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;

public class MomentsSectionsDataView extends AbstractDataView<FileEntry> {

    public MomentsSectionsDataView(Context context) {
        super(context);
    }

    public MomentsSectionsDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {
        // -1 is the sentinel that the four-argument overload turns into WRAP_CONTENT.
        return onCreateSpecificViewHolder(parent, viewType, viewMode, -1);
    }

    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode, int height) {
        // -1 is also the value of ViewGroup.LayoutParams.MATCH_PARENT, so a caller passing
        // MATCH_PARENT gets WRAP_CONTENT as well; any other height, such as 200, is used as given.
        if (height == -1) height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);

        // An out-of-range viewType throws ArrayIndexOutOfBoundsException.
        BaseListAdapter.ItemType itemType = BaseListAdapter.ItemType.values()[viewType];
        switch (itemType) {
            case HEADER:
                SectionHeaderLayout headerLayout =
                        (SectionHeaderLayout) inflater.inflate(LayoutResolver.headerLayout(),
                                parent, false);
                // Only the header's action view is clickable here, and the header row keeps its
                // inflated params instead of the computed ones.
                headerLayout.getHeaderAction().setOnClickListener(headerActionClickListener);
                return new GenericViewHolder(headerLayout);
            case FOOTER:
                MomentsFooterLayout  momentsFooterLayout =
                        (MomentsFooterLayout) inflater.inflate(LayoutResolver.momentsFooterLayout(),
                                parent, false);
                // The footer shares the header action listener and takes the computed size, like
                // the media cells.
                momentsFooterLayout.setOnClickListener(headerActionClickListener);
                momentsFooterLayout.setLayoutParams(params);
                return new GenericViewHolder(momentsFooterLayout);
            case VIDEO_ITEM:
                VideoItemLayout videoLayout =
                        (VideoItemLayout) inflater.inflate(
                                LayoutResolver.momentsVideoGridLayout(viewMode), parent, false);
                videoLayout.setOnClickListener(onItemClickListener);
                videoLayout.setOnLongClickListener(onItemLongClickedListener);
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
                return null;
        }
    }

    @Override
    protected void onBindSpecificViewHolder(AbstractDataView<FileEntry>.DataAdapter adapter,
                                            GenericViewHolder holder, int position) {
        FileEntry item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        // The selected flag is set to false first; a video cell then needs a VideoItem and a photo
        // cell an ImageFile, or the cast throws.
        item.setSelected(false);
        if (holder.getHolderView() instanceof VideoItemLayout) {
            ((VideoItemLayout)holder.getHolderView()).setValue((VideoItem) item, null,
                    dataDisplayType);
        } else if (holder.getHolderView() instanceof PhotoItemLayout) {
            ((PhotoItemLayout)holder.getHolderView()).setValue((ImageFile) item, dataDisplayType);
        }

        // Sticky takes precedence over archived: an item with both flags gets only the header
        // binder, one with neither gets no header or footer binding, and items that are neither
        // VideoItem nor ImageFile get none at all.
        if (item instanceof VideoItem) {
            if (item.isSticky()) {
                MediaHeaderBindFactory.bindVideoHeader(adapter, item, holder, position);
            } else if (item.isArchived()) {
                MediaFooterBindFactory.bindVideoFooter(adapter, item, holder, position);
            }
        }  else if (item instanceof ImageFile) {
            if (item.isSticky()) {
                MediaHeaderBindFactory.bindPhotoHeader(adapter, item, holder, position);
            } else if (item.isArchived()) {
                MediaFooterBindFactory.bindPhotoFooter(adapter, item, holder, position);
            }
        }
    }

    @Override
    public int getVisibleThresholdUp() {
        // The upward visible threshold is the app properties' poll interval, returned unchanged.
        return appProperties.getPollInterval();
    }

    @Override
    public int getVisibleThresholdDown() {
        // The downward threshold is the refresh interval.
        return appProperties.getRefreshInterval();
    }
}
