/*
 * Lists the videos of one video album in a grid by default, with no alpha bar and no search.
 * Sorting is available only when FirmwareManager.isAtLeastGeneration accepts the two listed
 * firmware generations. Clicking a video goes to the shared single-click play handling. The
 * action-mode menu adds delete only on firmware at least PHOENIX_FORTH_GENERATION_FW.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllVideosDataView;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display videos of a video album.
 */
public class VideoAlbumVideosFragment extends DataFragment<VideoItem> {

    /**
     * Constructor.
     */
    public VideoAlbumVideosFragment() {
        // alphaBarMode is inherited from DataFragment and is set here, before any lifecycle
        // callback runs.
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
        return ContentListType.VIDEO_ALBUM_VIDEOS;
    }

    @Override
    public boolean isSortAvailable() {
        // Availability is the result of FirmwareManager.isAtLeastGeneration called with these two
        // generations.
        return FirmwareManager.isAtLeastGeneration(
                FirmwareGeneration.LACIE_FUEL_GENERATION_FW,
                NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    @Override
    public void onItemClicked(VideoItem item) {
        super.onItemClicked(item);
        // The base click handling runs first, then the item goes to play handling.
        onSingleClickPlayHandling(item);
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        // The list is built in order: PLAY, DOWNLOAD, then DELETE only on newer firmware, then
        // SHARE_URLS. On older firmware that gives three actions.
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
        // Returning false marks this as a non-root screen, reached from a parent album list.
        return false;
    }

    @Override
    public boolean supportsListAndGrid() {
        return true;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

}
