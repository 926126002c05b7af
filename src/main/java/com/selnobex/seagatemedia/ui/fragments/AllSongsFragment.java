/*
 * Configures the generic data fragment for the full song list. It supplies the song data view and
 * defaults to list display. A single tap runs the base click handling and then starts playback.
 * Sorting and the batch actions offered in action mode depend on the connected firmware, which
 * FirmwareManager is asked about each time those lists are built. A set customDataType replaces
 * the default all-songs type, so the same class can back other song lists.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllSongsDataView;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the fragment for all songs.
 */
public class AllSongsFragment extends DataFragment<AudioFile> {

    public AllSongsFragment() {
        alphaBarMode = AlphaBarMode.BOTH;
    }

    @Override
    public AbstractDataView<AudioFile> getAppropriateDataView() {
        return new AllSongsDataView(getActivity());
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.LIST;
    }

    @Override
    public ContentListType getDataType() {
        // customDataType takes precedence; only when it is null does the fragment report the
        // all-songs content type.
        return customDataType == null ? ContentListType.SONGS_ALL : customDataType;
    }

    @Override
    public void onItemClicked(AudioFile item) {
        super.onItemClicked(item);
        // Runs after the base handling, so a tap first does what DataFragment does for any item
        // and then starts playback of the tapped song.
        onSingleClickPlayHandling(item);
    }

    @Override
    public boolean canHandleLongItemClick(AudioFile item) {
        // The answer depends on the host activity, not the item: only the main and search screens
        // return true, and any other host gets false.
        return (getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity);
    }

    @Override
    public boolean isSortAvailable() {
        return FirmwareManager.isAtLeastGeneration(
                FirmwareGeneration.SATELLITE_THIRD_GENERATION_FW,
                NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Without ascending/descending support, four fixed orders are returned, each in one
        // direction only. Otherwise the base class supplies the options.
        if (!supportsAscDescSorting()) {
            List<SortOrder> sortOptions = new ArrayList<>();
            sortOptions.add(SortOrder.TITLE_ASC);
            sortOptions.add(SortOrder.DATE_DESC);
            sortOptions.add(SortOrder.SIZE_ASC);
            sortOptions.add(SortOrder.EXTENSION_ASC);
            return sortOptions;
        }
        return super.getSortOptions();
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        // A fresh list is built on each call. For example, on a Seagate NAS where the fourth
        // Phoenix check fails, the result is PLAY, DOWNLOAD, ADD_TO_PLAYLIST, SHARE_URLS.
        List<ItemAction> availableActions = new ArrayList<>();
        availableActions.add(ItemAction.PLAY);
        availableActions.add(ItemAction.DOWNLOAD);

        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            availableActions.add(ItemAction.DELETE);
        }

        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                || FirmwareManager.isSeagateNas()) {
            availableActions.add(ItemAction.ADD_TO_PLAYLIST);
        }

        availableActions.add(ItemAction.SHARE_URLS);

        return availableActions;
    }

    @Override
    public int getSearchHint() {
        return R.string.search_hint_songs;
    }

    @Override
    public boolean supportsListAndGrid() {
        return true;
    }
}
