/*
 * Lists image files for the PHOTO_DATE_TAKEN_PHOTOS data type through AllPhotosDataView, the same
 * view the album photo list uses. It is a non-root screen with no search and no alphabet bar,
 * ordered newest date first by default. A tap runs the base handling and then
 * onSingleClickPlayHandling. Sort availability and batch actions come from FirmwareManager checks
 * made on each call.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllPhotosDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;

import java.util.ArrayList;
import java.util.List;

public class PhotoDateTakenPhotosFragment extends DataFragment<ImageFile> {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public PhotoDateTakenPhotosFragment() {
        super();
        // Set in the constructor so the value is in place before any lifecycle callback runs.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public AbstractDataView<ImageFile> getAppropriateDataView() {
        return new AllPhotosDataView(getActivity());
    }

    @Override
    public void onItemClicked(ImageFile item) {
        super.onItemClicked(item);
        // The base handling runs before onSingleClickPlayHandling is given the tapped image.
        onSingleClickPlayHandling(item);
    }

    @Override
    public boolean isSortAvailable() {
        return FirmwareManager.isAtLeast(FirmwareGeneration.LACIE_FUEL_GENERATION_FW);
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.PHOTO_DATE_TAKEN_PHOTOS;
    }

    @Override
    public SortOrder getDefaultSortType() {
        return SortOrder.DATE_DESC;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        // Example: below both generation thresholds, with the NAS check failing, this yields PLAY,
        // DOWNLOAD, SHARE_URLS. DELETE and then ADD_TO_PLAYLIST are inserted before SHARE_URLS as
        // their checks pass.
        List<ItemAction> options = new ArrayList<ItemAction>();
        options.add(ItemAction.PLAY);
        options.add(ItemAction.DOWNLOAD);
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            options.add(ItemAction.DELETE);
        }
        // ADD_TO_PLAYLIST needs only one of the two checks, the generation check or the NAS check.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                || FirmwareManager.isSeagateNas()) {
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
}
