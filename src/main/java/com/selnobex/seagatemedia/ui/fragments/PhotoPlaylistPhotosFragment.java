/*
 * Lists image files for PHOTO_PLAYLISTS_PHOTOS through AllPhotosDataView. The screen opens in a
 * grid that can be switched to a list. It supports slideshow reordering: while
 * isReorderListModeEnabled is true, the batch actions are replaced by SAVE and CANCEL. Nine sort
 * orders are offered, newest date first by default, when the thresholds passed to
 * isAtLeastGeneration are met. Long presses are accepted only under MainActivity or
 * SearchActivity, and search is off.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllPhotosDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;

import java.util.ArrayList;
import java.util.List;

public class PhotoPlaylistPhotosFragment extends DataFragment<ImageFile> {

    public PhotoPlaylistPhotosFragment() {
        super();
        // Set in the constructor so the value is in place before any lifecycle callback runs.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.PHOTO_PLAYLISTS_PHOTOS;
    }

    @Override
    public boolean isSortAvailable() {
        return FirmwareManager.isAtLeastGeneration(FirmwareGeneration.LACIE_FUEL_GENERATION_FW,
                NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    @Override
    public SortOrder getDefaultSortType() {
        return SortOrder.DATE_DESC;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // The list holds the default order plus title, date, size and extension, each ascending
        // and descending, for nine entries. DATE_DESC, the default, is among them.
        List<SortOrder> options = new ArrayList<SortOrder>();
        options.add(SortOrder.DEFAULT);
        options.add(SortOrder.TITLE_ASC);
        options.add(SortOrder.TITLE_DESC);
        options.add(SortOrder.DATE_ASC);
        options.add(SortOrder.DATE_DESC);
        options.add(SortOrder.SIZE_ASC);
        options.add(SortOrder.SIZE_DESC);
        options.add(SortOrder.EXTENSION_ASC);
        options.add(SortOrder.EXTENSION_DESC);
        return options;
    }

    @Override
    public AbstractDataView<ImageFile> getAppropriateDataView() {
        // Unlike the album and date-taken photo lists, this passes true as the second constructor
        // argument.
        return new AllPhotosDataView(getActivity(), true);
    }

    @Override
    public void onItemClicked(ImageFile item) {
        super.onItemClicked(item);
        onSingleClickPlayHandling(item);
    }

    @Override
    public boolean canHandleLongItemClick(ImageFile item) {
        // Depends only on the host activity, not on which image was pressed.
        return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<ItemAction>();
        // Reorder mode returns early, so only SAVE and CANCEL are shown and none of the normal
        // actions.
        if (isReorderListModeEnabled()) {
            options.add(ItemAction.SAVE);
            options.add(ItemAction.CANCEL);
            return options;
        }
        options.add(ItemAction.PLAY);
        options.add(ItemAction.DOWNLOAD);
        // DELETE and ADD_TO_PLAYLIST share one check here, so they appear together or not at all.
        // Example: below PHOENIX_FIRST_GENERATION_FW, with the NAS check failing, the result is
        // PLAY, DOWNLOAD, SHARE_URLS.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                || FirmwareManager.isSeagateNas()) {
            options.add(ItemAction.DELETE);
            options.add(ItemAction.ADD_TO_PLAYLIST);
        }
        options.add(ItemAction.SHARE_URLS);
        return options;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

    @Override
    public boolean isSlideshowReorderAvailable() {
        // Declares reordering available. While reorder mode is on, getActionModeOptions offers
        // only SAVE and CANCEL.
        return true;
    }

    @Override
    public boolean supportsListAndGrid() {
        // Both modes are allowed, with GRID from getDefaultDisplayType as the starting one.
        return true;
    }
}
