/*
 * Lists videos of one video genre in a grid by default, newest first by DATETIME_DESC, with no
 * alpha bar and no search. Clicking a video goes to the shared single-click play handling. The
 * action-mode menu adds delete only on firmware at least PHOENIX_FORTH_GENERATION_FW.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllVideosDataView;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for display videos {@link VideoItem} in grid or list mode.
 */
public class VideoGenreVideosFragment extends DataFragment<VideoItem> {

    /**
     * Constructor.
     */
    public VideoGenreVideosFragment() {
        // alphaBarMode is inherited from DataFragment and is set at construction time.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public AbstractDataView<VideoItem> getAppropriateDataView() {
        return new AllVideosDataView(getActivity());
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.VIDEO_GENRE_VIDEOS;
    }

    @Override
    public SortOrder getDefaultSortType() {
        // Sorting by date and time, descending, puts the newest videos first.
        return SortOrder.DATETIME_DESC;
    }

    @Override
    public void onItemClicked(VideoItem item) {
        super.onItemClicked(item);
        // The base click handling runs first, then the item goes to play handling.
        onSingleClickPlayHandling(item);
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        // The order is PLAY, DOWNLOAD, then DELETE only on newer firmware, then SHARE_URLS. On
        // older firmware that gives three actions.
        List<ItemAction> actions = new ArrayList<>();
        actions.add(ItemAction.PLAY);
        actions.add(ItemAction.DOWNLOAD);
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            actions.add(ItemAction.DELETE);
        }
        actions.add(ItemAction.SHARE_URLS);
        return actions;
    }

    @Override
    public boolean isRootFragment() {
        // Returning false marks this as a non-root screen, reached from a parent genre list.
        return false;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

    @Override
    public boolean supportsListAndGrid() {
        return true;
    }
}
