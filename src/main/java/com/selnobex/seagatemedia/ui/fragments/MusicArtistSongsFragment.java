/*
 * Configures a DataFragment of AudioFile items that lists one artist's songs as a plain list, with
 * no alpha bar, no search and no list/grid switch. A tap plays the song through the inherited
 * single-argument play handler. Sort availability, the default sort order and the offered sort and
 * multi-select options each depend on firmware checks, so the menus vary with the connected
 * device. isRootFragment returns false, so the inherited navigation code treats this as a non-root
 * screen.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MusicArtistSongsDataView;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment shows the songs of a music artist.
 */
public class MusicArtistSongsFragment extends DataFragment<AudioFile> {

    public MusicArtistSongsFragment() {
        // Assigned in the constructor so recreated instances also start with no alpha bar.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public AbstractDataView<AudioFile> getAppropriateDataView() {
        return new MusicArtistSongsDataView(getActivity());
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.LIST;
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.MUSIC_ARTIST_SONGS;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

    @Override
    public boolean isSortAvailable() {
        // Sorting depends on reaching the given firmware generation, while search is fixed off.
        return FirmwareManager.isAtLeast(FirmwareGeneration.LACIE_FUEL_GENERATION_FW);
    }

    @Override
    public void onItemClicked(AudioFile audio) {
        super.onItemClicked(audio);
        // Plays only the tapped song; no extra list or flag is passed to the handler.
        onSingleClickPlayHandling(audio);
    }

    @Override
    public boolean canHandleLongItemClick(AudioFile audioFile) {
        // Long presses are allowed only in MainActivity or SearchActivity hosts; any other host
        // returns false.
        return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public SortOrder getDefaultSortType() {
        // The same MediaUtils check that adds the track options picks TRACK_ASC as the default, so
        // on that firmware the default is always among the choices offered.
        if (MediaUtils.isFourthGenerationFirmware()) {
            return SortOrder.TRACK_ASC;
        }
        return SortOrder.DEFAULT;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Pairs of ascending then descending orders: 8 entries, or 10 when the track pair goes in
        // after the title pair.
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
        // Optional actions are inserted at fixed positions, so PLAY and DOWNLOAD always come first
        // and SHARE_URLS always comes last. That gives 3 actions when neither check passes and 5
        // when both pass.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            options.add(ItemAction.DELETE);
        }
        // Either the given generation or a Seagate NAS is enough to offer ADD_TO_PLAYLIST.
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
