/*
 * Configures a DataFragment of Photo items that lists music albums, with AlphaBarMode.BOTH, search
 * with an albums hint, and title-only sorting. A tap on an album does not play it. Instead it asks
 * the parent-supplied listener for a child screen for that item, which matches isParentFragment
 * returning true. The display mode follows the device orientation unless the inherited fields hold
 * a forced mode.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MusicAlbumsDataView;
import com.selnobex.seagatemedia.uicommon.model.Photo;
import com.selnobex.seagatemedia.uicommon.DisplayOrientation.Orientation;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment shows a list of all albums.
 */
public class MusicAlbumsFragment extends DataFragment<Photo> {

    public MusicAlbumsFragment() {
        alphaBarMode = AlphaBarMode.BOTH;
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        // A forced mode wins only if it is also non-null. Otherwise portrait gives LIST and any
        // other orientation gives GRID; landscape, for example, yields GRID.
        if (isForcedDisplayType && displayType != null) {
            return displayType;
        }
        Orientation orientation = deviceInfo.getOrientation();
        return (orientation == Orientation.PORTRAIT ? ViewMode.LIST : ViewMode.GRID);
    }

    @Override
    public ContentListType getDataType() {
        // A custom data type, when set, replaces the default albums type.
        return (customDataType == null ? ContentListType.MUSIC_ALBUMS : customDataType);
    }

    @Override
    public AbstractDataView<Photo> getAppropriateDataView() {
        return new MusicAlbumsDataView(getActivity());
    }

    @Override
    public boolean isSortAvailable() {
        // Sorting is allowed by two thresholds, one from FirmwareGeneration and one from
        // NasFirmware. How they combine is decided inside isAtLeastGeneration.
        return FirmwareManager.isAtLeastGeneration(FirmwareGeneration.LACIE_FUEL_GENERATION_FW,
                NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    @Override
    public void onItemClicked(Photo photo) {
        super.onItemClicked(photo);
        // Opens a child screen for the tapped album through the listener instead of playing it.
        childFragmentListener.onChildFragmentRequested(this, photo);
    }

    @Override
    public boolean canHandleLongItemClick(Photo photo) {
        // Long presses are accepted only in MainActivity or SearchActivity hosts.
        return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        List<SortOrder> options = new ArrayList<SortOrder>();
        options.add(SortOrder.TITLE_ASC);
        options.add(SortOrder.TITLE_DESC);
        // Two entries only: title ascending, then title descending.
        return options;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<ItemAction>();
        options.add(ItemAction.PLAY);
        // PLAY is always present, and DELETE is added only from the given generation, so the list
        // holds one or two actions.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            options.add(ItemAction.DELETE);
        }
        return options;
    }

    @Override
    public int getSearchHint() {
        // String resource used as the hint in the search field.
        return R.string.search_hint_music_albums;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }
}
