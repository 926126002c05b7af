/*
 * Lists photo albums as Category items in a grid, with no list mode and no alphabet bar. Tapping
 * an album hands it to childFragmentListener to open a child screen, which matches
 * isParentFragment returning true. The data type is PHOTOS_ALBUMS unless customDataType has been
 * set. Sorting by title is offered only when FirmwareManager.isAtLeastGeneration passes for the
 * given generation and NAS thresholds. Long presses are accepted only under MainActivity or
 * SearchActivity.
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
import com.selnobex.seagatemedia.ui.views.dataview.PhotoAlbumsDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.Category;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumsFragment extends DataFragment<Category> {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public PhotoAlbumsFragment() {
        super();
        // Set in the constructor so the value is in place before any lifecycle callback runs.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public AbstractDataView<Category> getAppropriateDataView() {
        return new PhotoAlbumsDataView(getActivity());
    }

    @Override
    public void onItemClicked(Category item) {
        super.onItemClicked(item);
        // Runs after the base handling. childFragmentListener comes from DataFragment and must be
        // set by the time an album is tapped.
        childFragmentListener.onChildFragmentRequested(this, item);
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public boolean isSortAvailable() {
        return FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW,
                NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Only title ordering is offered, ascending and descending.
        List<SortOrder> options = new ArrayList<SortOrder>();
        options.add(SortOrder.TITLE_ASC);
        options.add(SortOrder.TITLE_DESC);
        return options;
    }

    @Override
    public ContentListType getDataType() {
        // When customDataType is non-null, it replaces the default type.
        return customDataType == null ? ContentListType.PHOTOS_ALBUMS : customDataType;
    }

    @Override
    public boolean supportsListAndGrid() {
        // Returning false keeps the grid from getDefaultDisplayType as the only mode.
        return false;
    }

    @Override
    public boolean canHandleLongItemClick(Category item) {
        // Depends only on the host activity, not on which album was pressed.
        return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        // PLAY is always offered; DELETE is added only from PHOENIX_FORTH_GENERATION_FW onward.
        List<ItemAction> options = new ArrayList<ItemAction>();
        options.add(ItemAction.PLAY);
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            options.add(ItemAction.DELETE);
        }
        return options;
    }

    @Override
    public int getSearchHint() {
        return R.string.search_hint_photos_albums;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }
}
