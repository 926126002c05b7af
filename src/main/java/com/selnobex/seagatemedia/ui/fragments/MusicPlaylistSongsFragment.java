/*
 * Configures the shared data-fragment machinery to show one playlist's songs as a fixed list,
 * where a single tap plays the song. These overrides give the base class its data view, content
 * type, sort choices and the actions offered in selection mode. Firmware checks decide whether
 * sorting and the delete and add-to-playlist actions appear. While reorder mode is on, the action
 * menu shrinks to save and cancel. Search, grid display and root status are all switched off.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MusicPlaylistSongsDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist songs data fragment - displays the songs of a playlist.
 */
public class MusicPlaylistSongsFragment extends DataFragment<AudioFile> {

    public MusicPlaylistSongsFragment() {
        // The inherited alpha bar mode is set in the constructor, so it is already NONE before any
        // lifecycle callback can read it.
        super.alphaBarMode = AlphaBarMode.NONE;
    }


    @Override
    public AbstractDataView<AudioFile> getAppropriateDataView() {
        return new MusicPlaylistSongsDataView(getActivity());
    }


    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.LIST;
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.MUSIC_PLAYLIST_SONGS;
    }

    @Override
    public SortOrder getDefaultSortType() {
        return SortOrder.DEFAULT;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls. DEFAULT comes first, followed by ascending and descending pairs for title, date,
        // size and extension.
        List<SortOrder> modes = new ArrayList<SortOrder>();
        modes.add(SortOrder.DEFAULT);
        modes.add(SortOrder.TITLE_ASC);
        modes.add(SortOrder.TITLE_DESC);
        modes.add(SortOrder.DATE_ASC);
        modes.add(SortOrder.DATE_DESC);
        modes.add(SortOrder.SIZE_ASC);
        modes.add(SortOrder.SIZE_DESC);
        modes.add(SortOrder.EXTENSION_ASC);
        modes.add(SortOrder.EXTENSION_DESC);
        return modes;
    }

    @Override
    public boolean isSortAvailable() {
        // Sorting is offered only when isAtLeastGeneration passes for both the fuel-generation and
        // the Cirrus second-generation thresholds.
        return FirmwareManager.isAtLeastGeneration(FirmwareGeneration.LACIE_FUEL_GENERATION_FW,
                NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    @Override
    public void onItemClicked(AudioFile item) {
        // Base handling runs first, then the tapped song goes through the shared single-click play
        // path.
        super.onItemClicked(item);
        onSingleClickPlayHandling(item);
    }

    @Override
    public boolean canHandleLongItemClick(AudioFile item) {
        // Selection mode is allowed only when the host is MainActivity or SearchActivity; any
        // other host gets false.
        return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<ItemAction>();

        // In reorder mode the menu holds only SAVE and CANCEL. Otherwise PLAY, DOWNLOAD and
        // SHARE_URLS are always offered.
        if (isReorderListModeEnabled()) {
            options.add(ItemAction.SAVE);
            options.add(ItemAction.CANCEL);

        } else {
            options.add(ItemAction.PLAY);
            options.add(ItemAction.DOWNLOAD);

            // DELETE and ADD_TO_PLAYLIST sit between DOWNLOAD and SHARE_URLS only on Phoenix
            // first-generation or later firmware, or on a Seagate NAS. For example, older firmware
            // on another NAS yields PLAY, DOWNLOAD, SHARE_URLS.
            if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                    || FirmwareManager.isSeagateNas()) {
                options.add(ItemAction.DELETE);
                options.add(ItemAction.ADD_TO_PLAYLIST);
            }
            options.add(ItemAction.SHARE_URLS);
        }

        return options;
    }

    @Override
    public boolean isPlaylistReorderAvailable() {
        // Always true, which pairs with the reorder-mode branch in getActionModeOptions that
        // offers SAVE and CANCEL.
        return true;
    }

    @Override
    public boolean supportsListAndGrid() {
        // No list/grid switch is offered; together with the LIST default, songs always show as a
        // list.
        return false;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

}
