/*
 * Configures a DataFragment of Thumbnail items that lists music artists, with AlphaBarMode.BOTH,
 * search with an artists hint, and title-only sorting. Tapping an artist asks the parent-supplied
 * listener for a child screen for that item, which fits isParentFragment returning true. The
 * display mode follows the device orientation unless the inherited fields hold a forced mode.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MusicArtistsDataView;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.uicommon.DisplayOrientation.Orientation;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment shows a list of all artists.
 */
public class MusicArtistsFragment extends DataFragment<Thumbnail> {

    public MusicArtistsFragment() {
        alphaBarMode = AlphaBarMode.BOTH;
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        // A forced mode is used only if it is also non-null. Otherwise portrait yields LIST and
        // any other orientation yields GRID.
        if (isForcedDisplayType && displayType != null) {
            return displayType;
        }
        Orientation orientation = deviceInfo.getOrientation();
        return orientation == Orientation.PORTRAIT ? ViewMode.LIST : ViewMode.GRID;
    }

    @Override
    public ContentListType getDataType() {
        // A custom data type, when set, takes the place of the default artists type.
        return (customDataType == null ? ContentListType.MUSIC_ARTISTS : customDataType);
    }

    @Override
    public AbstractDataView<Thumbnail> getAppropriateDataView() {
        return new MusicArtistsDataView(getActivity());
    }

    @Override
    public boolean isSortAvailable() {
        // Sorting is gated by one FirmwareGeneration threshold and one NasFirmware threshold,
        // combined inside isAtLeastGeneration.
        return FirmwareManager.isAtLeastGeneration(FirmwareGeneration.LACIE_FUEL_GENERATION_FW,
                NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    @Override
    public List<SortOrder> getSortOptions() {
        List<SortOrder> options = new ArrayList<SortOrder>();
        options.add(SortOrder.TITLE_ASC);
        options.add(SortOrder.TITLE_DESC);
        // Two entries: title ascending and title descending.
        return options;
    }

    @Override
    public void onItemClicked(Thumbnail artist) {
        super.onItemClicked(artist);
        // The tap opens a child screen for the artist through the listener rather than starting
        // playback.
        childFragmentListener.onChildFragmentRequested(this, artist);
    }

    @Override
    public boolean canHandleLongItemClick(Thumbnail thumbnail) {
        // Long presses are accepted only when MainActivity or SearchActivity is the host.
        return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<ItemAction>();
        options.add(ItemAction.PLAY);
        // A single PLAY action, with no firmware condition.
        return options;
    }

    @Override
    public int getSearchHint() {
        // String resource used as the hint in the search field.
        return R.string.search_hint_artists;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }
}
