/*
 * Shows the music playlists as tracks and opens a child fragment for a tapped playlist through the
 * inherited child-fragment listener. The view mode is a forced display type when one is set,
 * otherwise it follows device orientation. The data type can be replaced by an inherited custom
 * type. Firmware checks gate title sorting and the delete and rename actions. The fragment reports
 * itself as a parent fragment that allows creating new playlists.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MusicPlaylistsDataView;
import com.selnobex.seagatemedia.uicommon.DisplayOrientation;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlists data fragment - displays the music playlists.
 */
public class MusicPlaylistsFragment extends DataFragment<Track> {

    public MusicPlaylistsFragment() {
        super.alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        // A forced display type wins only when it is also non-null; a forced flag with a null type
        // falls through to the orientation rule.
        if (super.isForcedDisplayType && super.displayType != null) {
            return super.displayType;
        }

        // Any orientation other than PORTRAIT, such as landscape, gets GRID.
        return super.deviceInfo.getOrientation() == DisplayOrientation.Orientation.PORTRAIT ? ViewMode.LIST
                : ViewMode.GRID;
    }

    @Override
    public ContentListType getDataType() {
        // A custom data type on the inherited field replaces MUSIC_PLAYLISTS; null keeps the
        // default.
        return super.customDataType == null ? ContentListType.MUSIC_PLAYLISTS
                : super.customDataType;
    }

    @Override
    public AbstractDataView<Track> getAppropriateDataView() {
        return new MusicPlaylistsDataView(getActivity());
    }

    @Override
    public boolean isSortAvailable() {
        // Uses the single-threshold isAtLeast check, so sorting needs fuel-generation firmware or
        // later.
        return FirmwareManager.isAtLeast(FirmwareGeneration.LACIE_FUEL_GENERATION_FW);
    }

    @Override
    public List<SortOrder> getSortOptions() {
        List<SortOrder> modes = new ArrayList<SortOrder>();
        // Only title ascending and descending are offered, in a new list built on each call.
        modes.add(SortOrder.TITLE_ASC);
        modes.add(SortOrder.TITLE_DESC);
        return modes;
    }

    @Override
    public void onItemClicked(Track item) {
        super.onItemClicked(item);

        // After base handling, the tapped playlist is passed to childFragmentListener as a
        // child-fragment request, so that listener must be non-null before any click.
        super.childFragmentListener.onChildFragmentRequested(this, item);
    }

    @Override
    public boolean canHandleLongItemClick(Track item) {
        return getActivity() instanceof MainActivity
                || getActivity() instanceof SearchActivity;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<ItemAction>();
        // PLAY is always offered. DELETE and RENAME are added only on Phoenix first-generation or
        // later firmware, or on a Seagate NAS.
        options.add(ItemAction.PLAY);

        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                || FirmwareManager.isSeagateNas()) {
            options.add(ItemAction.DELETE);
            options.add(ItemAction.RENAME);
        }

        return options;
    }

    @Override
    public int getSearchHint() {
        return R.string.search_hint_playlists;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }

    @Override
    public boolean isNewPlaylistAvailable() {
        return true;
    }

}
