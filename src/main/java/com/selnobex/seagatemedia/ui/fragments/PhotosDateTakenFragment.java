/*
 * Shows Bucket items from PhotosDateTakenDataView in a grid only, without an alphabet bar. Tapping
 * a bucket hands it to childFragmentListener to open a child screen, which matches
 * isParentFragment returning true. The data type is PHOTO_DATE_TAKEN unless customDataType is set.
 * Ordering is by date only, newest first by default, and sorting is offered when
 * isAtLeastGeneration passes for the given thresholds. Search is available with the date-taken
 * hint, and the only batch action is PLAY.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.PhotosDateTakenDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.Bucket;

import java.util.ArrayList;
import java.util.List;

public class PhotosDateTakenFragment extends DataFragment<Bucket> {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public PhotosDateTakenFragment() {
        super();
        // Set in the constructor so the value is in place before any lifecycle callback runs.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public AbstractDataView<Bucket> getAppropriateDataView() {
        return new PhotosDateTakenDataView(getActivity());
    }

    @Override
    public void onItemClicked(Bucket item) {
        super.onItemClicked(item);
        // Runs after the base handling. childFragmentListener comes from DataFragment and must be
        // set by the time a bucket is tapped.
        childFragmentListener.onChildFragmentRequested(this, item);
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public SortOrder getDefaultSortType() {
        return SortOrder.DATE_DESC;
    }

    @Override
    public boolean isSortAvailable() {
        // This list uses CIRRUS_FIRST_GENERATION_FW as its NAS threshold, where the album and
        // playlist lists use CIRRUS_SECOND_GENERATION_FW.
        return FirmwareManager.isAtLeastGeneration(FirmwareGeneration.LACIE_FUEL_GENERATION_FW,
                NasFirmware.CIRRUS_FIRST_GENERATION_FW);
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Only date ordering is offered in both directions; the default DATE_DESC is one of the
        // two.
        List<SortOrder> options = new ArrayList<SortOrder>();
        options.add(SortOrder.DATE_ASC);
        options.add(SortOrder.DATE_DESC);
        return options;
    }

    @Override
    public ContentListType getDataType() {
        // When customDataType is non-null, it replaces PHOTO_DATE_TAKEN.
        return customDataType == null ? ContentListType.PHOTO_DATE_TAKEN : customDataType;
    }

    @Override
    public boolean supportsListAndGrid() {
        // Returning false keeps the grid from getDefaultDisplayType as the only mode.
        return false;
    }

    @Override
    public boolean canHandleLongItemClick(Bucket item) {
        // Depends only on the host activity, not on which bucket was pressed.
        return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<ItemAction>();
        // PLAY is the only batch action, whatever the firmware.
        options.add(ItemAction.PLAY);
        return options;
    }

    @Override
    public int getSearchHint() {
        return R.string.search_hint_date_taken;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }

    @Override
    public boolean isSearchAvailable() {
        return true;
    }
}
