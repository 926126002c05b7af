/*
 * Shows the videos of one year, in grid view by default with list view also allowed, drawn by
 * AllVideosDataView. A single click runs the base handler and then onSingleClickPlayHandling, so
 * items play rather than open a child screen. The screen is not a root and hides search. The
 * multi-select actions are rebuilt on each call, and DELETE is included only when FirmwareManager
 * reports at least PHOENIX_FORTH_GENERATION_FW.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllVideosDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with Video titles.
 */
public class VideoYearVideosFragment extends DataFragment<VideoItem> {

    /**
     * Constructor.
     * Creates {@link VideoYearVideosFragment} object.
     */
    public VideoYearVideosFragment() {
        alphaBarMode = AlphaBarMode.NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractDataView<VideoItem> getAppropriateDataView() {
        // Reuses the data view of the full video list; only the content type returned below
        // narrows it to one year.
        return new AllVideosDataView(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supportsListAndGrid() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public boolean isSearchAvailable() {
        // Search is turned off for the per-year list.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentListType getDataType() {
        return ContentListType.VIDEO_YEAR_VIDEOS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClicked(VideoItem data) {
        super.onItemClicked(data);
        onSingleClickPlayHandling(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ItemAction> getActionModeOptions() {
        // The options appear in the order they are added: PLAY, DOWNLOAD, DELETE when the firmware
        // check passes, and SHARE_URLS last. Older firmware gets three entries and newer firmware
        // gets four.
        List<ItemAction> actionOptions = new ArrayList<>();
        actionOptions.add(ItemAction.PLAY);
        actionOptions.add(ItemAction.DOWNLOAD);
        if(FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            actionOptions.add(ItemAction.DELETE);
        }
        actionOptions.add(ItemAction.SHARE_URLS);
        return actionOptions;
    }
}
