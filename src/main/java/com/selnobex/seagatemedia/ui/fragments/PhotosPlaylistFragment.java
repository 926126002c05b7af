/*
 * Lists photo playlists as a grid-only view of albums with no alpha bar, and opens a tapped album
 * by asking the child fragment listener for a child fragment. Sorting and the delete and rename
 * actions depend on firmware checks made through FirmwareManager at each call, so the answers
 * follow the device that is connected. Search uses the slideshow hint, new slideshows are offered
 * and new playlists are not.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.PhotosPlayListDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * This DataFragment shows the photo playlists. The DataView displays items in
 * grid mode.
 */
public class PhotosPlaylistFragment extends DataFragment<Album> {

    public PhotosPlaylistFragment() {
        // The alpha bar is turned off for this fragment, and nothing else in this class changes
        // it.
        this.alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }
    
    @Override
    public ContentListType getDataType() {
        // A custom data type, when one is set, takes precedence over the default, so the same
        // fragment can serve another content list type.
        return customDataType == null ? ContentListType.PHOTO_PLAYLISTS
                : customDataType;
    }

    @Override
    public AbstractDataView<Album> getAppropriateDataView() {
        return new PhotosPlayListDataView(getActivity());
    }

    @Override
    public boolean isSortAvailable() {
        // Sorting is offered only from a given firmware generation upward, and the check runs
        // again on each call.
        return FirmwareManager.isAtLeast(
                FirmwareGeneration.LACIE_FUEL_GENERATION_FW);
    }

    @Override
    public List<SortOrder> getSortOptions() {
        List<SortOrder> sortOptions = new ArrayList<SortOrder>();
        sortOptions.add(SortOrder.TITLE_ASC);
        sortOptions.add(SortOrder.TITLE_DESC);
        return sortOptions;
    }

    @Override
    public void onItemClicked(Album selectedItem) {
        super.onItemClicked(selectedItem);

        // The base handling runs first, then the listener is asked to open the album as a child of
        // this fragment.
        childFragmentListener.onChildFragmentRequested(
                PhotosPlaylistFragment.this, selectedItem);
    }

    @Override
    public boolean canHandleLongItemClick(Album item) {
    // Only MainActivity and SearchActivity support this
    return getActivity() instanceof MainActivity || getActivity() instanceof SearchActivity;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<>();
        options.add(ItemAction.PLAY);
        // PLAY is always offered; DELETE and RENAME are added only for new enough firmware or when
        // the NAS check passes. Example: older firmware with the NAS check false gives just
        // [PLAY].
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                || FirmwareManager.isSeagateNas()) {
            options.add(ItemAction.DELETE);
            options.add(ItemAction.RENAME);
        }
        return options;
    }

    @Override 
    public int getSearchHint()
    {
        return R.string.search_hint_slideshows;
    }

    @Override
    public boolean isNewPlaylistAvailable() {
        return false;
    }

    @Override
    public boolean isNewSlideshowAvailable() {
        return true;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }

    @Override
    public boolean supportsListAndGrid() {
        // Grid is the only mode, matching the default display type above.
        return false;
    }
}
