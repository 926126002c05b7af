/*
 * Configures a DataFragment of AudioFile items that lists the songs of one genre as a plain list,
 * with no alpha bar, no search and no list/grid switch. A tap plays the song through the inherited
 * single-argument play handler. Sort availability, the default sort and the sort and multi-select
 * options all depend on firmware checks from FirmwareManager and MediaUtils, so what is offered
 * changes with the connected device. isRootFragment returns false, so this screen is reported as
 * non-root to the inherited navigation code.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MusicGenreSongsDataView;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment shows the songs of a music genre.
 */
public class MusicGenreSongsFragment extends DataFragment<AudioFile> {

    public MusicGenreSongsFragment() {
        // Assigned in the constructor so instances recreated through the no-argument constructor
        // also start with no alpha bar.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public AbstractDataView<AudioFile> getAppropriateDataView() {
        return new MusicGenreSongsDataView(getActivity());
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.LIST;
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.MUSIC_GENRE_SONGS;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

    @Override
    public boolean isSortAvailable() {
        // Sorting depends on reaching the given firmware generation, while search stays off.
        return FirmwareManager.isAtLeast(FirmwareGeneration.LACIE_FUEL_GENERATION_FW);
    }

    @Override
    public void onItemClicked(AudioFile audio) {
        super.onItemClicked(audio);
        // Only the tapped song is handed to the play handler, with no companion list.
        onSingleClickPlayHandling(audio);
    }

    @Override
    public boolean canHandleLongItemClick(AudioFile audioFile) {
        // Long presses work only in MainActivity or SearchActivity hosts; any other host returns
        // false.
        return getActivity() instanceof MainActivity
                || getActivity() instanceof SearchActivity;
    }

    @Override
    public SortOrder getDefaultSortType() {
        // TRACK_ASC becomes the default under the same check that adds the track options below, so
        // on that firmware the default is always one of the offered choices.
        if (MediaUtils.isFourthGenerationFirmware()) {
            return SortOrder.TRACK_ASC;
        }
        return SortOrder.DEFAULT;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Ascending-then-descending pairs give 8 entries normally, or 10 when the track pair is
        // inserted after the title pair.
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
        // Optional actions go in at fixed places, so PLAY and DOWNLOAD always lead and SHARE_URLS
        // always ends the list. That gives 3 actions when neither check passes and 5 when both
        // pass.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            options.add(ItemAction.DELETE);
        }
        // ADD_TO_PLAYLIST is offered when either the given generation is reached or the device is
        // a Seagate NAS.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                || FirmwareManager.isSeagateNas()) {
            options.add(ItemAction.ADD_TO_PLAYLIST);
        }
        options.add(ItemAction.SHARE_URLS);
        return options;
    }

    @Override
    public boolean isRootFragment() {
        // Reports this screen as non-root to the inherited navigation handling.
        return false;
    }

    @Override
    public boolean supportsListAndGrid() {
        return false;
    }
}
