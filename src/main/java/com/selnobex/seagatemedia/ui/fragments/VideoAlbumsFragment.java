/*
 * Lists video albums as a grid by default, with the alpha bar in BOTH mode and a grid switcher.
 * Clicking an album hands it to childFragmentListener so a child screen can open. Sorting is
 * limited to title ascending and descending. The data type is customDataType when that is set, and
 * VIDEO_ALBUMS otherwise. Long click and the delete action both need firmware at least
 * PHOENIX_FORTH_GENERATION_FW.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.VideoAlbumsDataView;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to represent video albums View.
 * <p/>
 * It will show list/grid of all video albums available.
 */
public class VideoAlbumsFragment extends DataFragment<LinkItem> {

    /**
     * Default constructor.
     */
    public VideoAlbumsFragment() {
        // Both fields are inherited from DataFragment and are set at construction time.
        alphaBarMode = AlphaBarMode.BOTH;
        showGridSwitcher = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only delegates to DataFragment; there is no extra view setup.
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public AbstractDataView<LinkItem> getAppropriateDataView() {
        return new VideoAlbumsDataView(getActivity());
    }

    @Override
    public void onItemClicked(LinkItem object) {
        super.onItemClicked(object);
        // childFragmentListener must be set before any click arrives, because it is dereferenced
        // without a null check.
        childFragmentListener.onChildFragmentRequested(this, object);
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Only title sorts are offered, ascending first.
        List<SortOrder> result = new ArrayList<>();
        result.add(SortOrder.TITLE_ASC);
        result.add(SortOrder.TITLE_DESC);
        return result;
    }

    @Override
    public ContentListType getDataType() {
        // customDataType, when set, overrides the default list type.
        return (customDataType == null) ? ContentListType.VIDEO_ALBUMS
                : customDataType;
    }

    @Override
    public boolean canHandleLongItemClick(LinkItem item) {
        // Long click, and so action mode, is allowed only on firmware at least
        // PHOENIX_FORTH_GENERATION_FW. That is the same condition that gives getActionModeOptions
        // its only action, DELETE.
        if (FirmwareManager.isAtLeast(
                FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            return true;
        }
        return false;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        // On older firmware this list stays empty.
        List<ItemAction> actions = new ArrayList<>();
        if (FirmwareManager.isAtLeast(
                FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            actions.add(ItemAction.DELETE);
        }
        return actions;
    }

    @Override
    public int getSearchHint() {
        return R.string.search_hint_video_album;
    }

    @Override
    public boolean isParentFragment() {
        // Returning true marks this as a parent screen whose clicks open child fragments.
        return true;
    }
}
