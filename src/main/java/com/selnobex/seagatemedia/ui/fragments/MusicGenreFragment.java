/*
 * Configures a DataFragment of Document2 items that lists music genres, with no alpha bar, search
 * with a genres hint, and title-only sorting. A tap asks the parent-supplied listener for a child
 * screen for the tapped item, which fits isParentFragment returning true. The display mode follows
 * the device orientation unless the inherited fields hold a forced mode.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MusicGenresDataView;
import com.selnobex.seagatemedia.uicommon.model.Document2;
import com.selnobex.seagatemedia.uicommon.DisplayOrientation.Orientation;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment shows a list of all genres.
 */
public class MusicGenreFragment extends DataFragment<Document2> {

    public MusicGenreFragment() {
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        // The forced mode applies only if it is also non-null. Otherwise portrait gives LIST and
        // any other orientation gives GRID.
        if (isForcedDisplayType && displayType != null) {
            return displayType;
        }
        Orientation orientation = deviceInfo.getOrientation();
        return orientation == Orientation.PORTRAIT ? ViewMode.LIST : ViewMode.GRID;
    }

    @Override
    public ContentListType getDataType() {
        // A custom data type, when set, overrides the default genres type.
        return (customDataType == null ? ContentListType.MUSIC_GENRES : customDataType);
    }

    @Override
    public AbstractDataView<Document2> getAppropriateDataView() {
        return new MusicGenresDataView(getActivity());
    }

    @Override
    public boolean isSortAvailable() {
        // Unlike the albums and artists lists, sorting here depends on a single FirmwareGeneration
        // threshold.
        return FirmwareManager.isAtLeast(FirmwareGeneration.LACIE_FUEL_GENERATION_FW);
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
    public void onItemClicked(Document2 artist) {
        super.onItemClicked(artist);
        // Opens a child screen for the tapped genre through the listener instead of playing it.
        childFragmentListener.onChildFragmentRequested(this, artist);
    }

    @Override
    public boolean canHandleLongItemClick(Document2 id2) {
        // Long presses are accepted only in MainActivity or SearchActivity hosts.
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
        return R.string.search_hint_genres;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }
}
