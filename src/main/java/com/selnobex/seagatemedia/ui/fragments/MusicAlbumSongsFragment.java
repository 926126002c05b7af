/*
 * Configures a DataFragment of AudioFile items that lists the songs of one album as a plain list,
 * with no alpha bar, no search and no list/grid switch. A tap plays the tapped song through the
 * inherited single-argument play handler. Sorting, the default sort and the multi-select actions
 * all depend on firmware checks from FirmwareManager and MediaUtils, so the menus change with the
 * connected device. isRootFragment returns false, so this screen is reported as non-root to the
 * inherited navigation logic.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MusicAlbumSongsDataView;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment shows the songs of a music album.
 */
public class MusicAlbumSongsFragment extends DataFragment<AudioFile> {

    public MusicAlbumSongsFragment() {
        // Assigned in the constructor so recreated instances also start with no alpha bar.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public AbstractDataView<AudioFile> getAppropriateDataView() {
        return new MusicAlbumSongsDataView(getActivity());
    }

    @Override
    protected ViewMode getDefaultDisplayType() {
        return ViewMode.LIST;
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.MUSIC_ALBUM_SONGS;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

    @Override
    public boolean isSortAvailable() {
        // Sorting depends on the firmware generation, while search is always off here.
        return FirmwareManager.isAtLeast(FirmwareGeneration.LACIE_FUEL_GENERATION_FW);
    }

    @Override
    public void onItemClicked(AudioFile audio) {
        super.onItemClicked(audio);
        // Only the tapped song is passed; no companion list or flag is given, unlike the moments
        // screen.
        onSingleClickPlayHandling(audio);
    }

    @Override
    public boolean canHandleLongItemClick(AudioFile audioFile) {
        // Long presses work only in MainActivity or SearchActivity hosts; any other host returns
        // false.
        return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public SortOrder getDefaultSortType() {
        // Track order becomes the default only under the same MediaUtils check that adds the track
        // options, so on that firmware the default TRACK_ASC is always one of the offered choices.
        if (MediaUtils.isFourthGenerationFirmware()) {
            return SortOrder.TRACK_ASC;
        }
        return SortOrder.DEFAULT;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Options are built in ascending-then-descending pairs: 8 entries normally, or 10 when the
        // track pair is inserted right after the title pair.
        List<SortOrder> options = new ArrayList<SortOrder>();
        options.add(SortOrder.TITLE_ASC);
        options.add(SortOrder.TITLE_DESC);
        if (MediaUtils.isFourthGenerationFirmware()) {
            options.add(SortOrder.TRACK_ASC);
            options.add(SortOrder.TRACK_DESC);
        }
        options.add(SortOrder.DATE_ASC);
        options.add(SortOrder.DATE_DESC);
        options.add(SortOrder.SIZE_ASC);
        options.add(SortOrder.SIZE_DESC);
        options.add(SortOrder.EXTENSION_ASC);
        options.add(SortOrder.EXTENSION_DESC);
        return options;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<ItemAction>();
        options.add(ItemAction.PLAY);
        options.add(ItemAction.DOWNLOAD);
        // Optional actions go in at fixed spots, so PLAY and DOWNLOAD always lead and SHARE_URLS
        // is always last. The list has 3 items when both checks fail and 5 when both pass.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            options.add(ItemAction.DELETE);
        }
        // ADD_TO_PLAYLIST needs either the given generation or a Seagate NAS; either one is
        // enough.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                || FirmwareManager.isSeagateNas()) {
            options.add(ItemAction.ADD_TO_PLAYLIST);
        }
        options.add(ItemAction.SHARE_URLS);
        return options;
    }

    @Override
    public boolean isRootFragment() {
        // Marks this as a non-root screen for the inherited navigation handling.
        return false;
    }

    @Override
    public boolean supportsListAndGrid() {
        return false;
    }
}
