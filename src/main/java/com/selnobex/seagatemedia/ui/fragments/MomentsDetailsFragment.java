/*
 * Lists the items of one moment in a fixed grid, with no sort options, no list mode and no parent
 * or root role, but with search available. Clicking an item passes it straight to the superclass
 * play handling, long clicks are accepted only inside MainActivity, and the selection actions
 * depend on the firmware generation. getDataType lets a custom type set on the superclass replace
 * the moment-details type.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MomentDetailsDataView;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Content fragment that displays the items of a moment.
 * 
 */
public class MomentsDetailsFragment extends DataFragment<FileEntry> {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
  
    /**
     * Instantiates a new moments details fragment.
     */
    public MomentsDetailsFragment() {
        // This list is shown without an alpha bar.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public AbstractDataView<FileEntry> getAppropriateDataView() {
        return new MomentDetailsDataView(getActivity());
    }
      
    @Override
    public void onItemClicked(FileEntry item) {
        super.onItemClicked(item);
        // No play list is built here; the clicked item alone goes to the single-argument
        // onSingleClickPlayHandling.
        onSingleClickPlayHandling(item);
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        // Grid is the only mode, since supportsListAndGrid returns false.
        return ViewMode.GRID;
    }

    /*
     * Gets all available sorting options
     */
    @Override
    public List<SortOrder> getSortOptions() {
        // An empty list, in line with isSortAvailable returning false.
        return new ArrayList<>();
    }

    
    @Override
    public ContentListType getDataType() {
        // customDataType, when set, takes the place of the default moment-details type.
        return customDataType != null ? customDataType
                : ContentListType.MEDIA_MOMENT_DETAILS;
    }

    /**
     * Long item clicks are handled only inside MainActivity.
     *
     * @param item the item
     * @return true if the hosting activity is MainActivity.
     */
    @Override
    public boolean canHandleLongItemClick(FileEntry item) {
        return getActivity() instanceof MainActivity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#getActionModeOptions()
     */
    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> actions = new ArrayList<>();
        // Actions come in this order: PLAY, DOWNLOAD, then DELETE only on fourth-generation
        // firmware or later, then SHARE_URLS.
        actions.add(ItemAction.PLAY);
        actions.add(ItemAction.DOWNLOAD);
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            actions.add(ItemAction.DELETE);
        }
        actions.add(ItemAction.SHARE_URLS);
        return actions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#isParentFragment()
     */
    @Override
    public boolean isParentFragment() {
        // This fragment is neither a parent nor a root fragment.
        return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#isRootFragment()
     */
    @Override
    public boolean isRootFragment() {
        return false;
    }   
    
    @Override
    public boolean supportsListAndGrid() {
        return false;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#isSortAvailable()
     */
    @Override
    public boolean isSortAvailable() {
        return false;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.selnobex.seagatemedia.ui.fragments.DataFragment#isSearchAvailable()
     */
    @Override
    public boolean isSearchAvailable() {
        return true;
    }  
    
}
