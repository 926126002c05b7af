/*
 * Configures a DataFragment of FileEntry items that shows moments grouped into sections, in a
 * fixed grid with no alpha bar and no sorting, but with search. The host gets the list view from
 * getAppropriateDataView and the content type from getDataType, then sends taps back here. A plain
 * tap plays the entry. A section header action asks the parent-supplied listener for a show-all
 * screen for that entry. The multi-select actions depend on the firmware generation reported by
 * FirmwareManager.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.MomentsSectionsDataView;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment shows the moments grouped into sections.
 */
public class MomentsSectionsFragment extends DataFragment<FileEntry> {
    /**
     * Only forwards to the superclass and adds no behaviour of its own.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public MomentsSectionsFragment() {
        // Set in the constructor so every instance starts with no alpha bar, including instances
        // the framework recreates through the no-argument constructor.
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null saved state marks a fresh visit rather than a recreation. Both analytics events
        // are therefore sent once per visit, not again after a configuration change.
        if (savedInstanceState == null) {
            AnalyticsTracker.sendMomentsAccessed();
            EventTracker.sendEvent("moments_screen");
        }
    }

    @Override
    public AbstractDataView<FileEntry> getAppropriateDataView() {
        return new MomentsSectionsDataView(getActivity());
    }

    @Override
    public void onItemClicked(final FileEntry entry) {
        super.onItemClicked(entry);
        // The entry goes to the inherited play handler with an empty list beside it, so no other
        // items are passed along with it.
        onSingleClickPlayHandling(entry, new ArrayList<FileEntry>(), true);
    }

    @Override
    public void onHeaderActionClicked(FileEntry entry) {
        // A header tap never plays anything. It hands this fragment and the section's entry to the
        // listener so it can open a show-all screen.
        childFragmentListener.onMomentsShowAllFragmentRequested(this, entry);
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // A new empty list on each call, which matches isSortAvailable returning false.
        return new ArrayList<SortOrder>();
    }

    @Override
    public ContentListType getDataType() {
        // A custom data type, when set, overrides the default moments type.
        return (customDataType == null ? ContentListType.MEDIA_MOMENTS : customDataType);
    }

    @Override
    public boolean isSearchAvailable() {
        return true;
    }

    @Override
    public boolean canHandleLongItemClick(FileEntry fileEntry) {
        // Long presses are accepted only when the host is MainActivity, whatever the entry is.
        return getActivity() instanceof MainActivity;
    }

    @Override
    public boolean isSortAvailable() {
        return false;
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> options = new ArrayList<ItemAction>();
        options.add(ItemAction.PLAY);
        options.add(ItemAction.DOWNLOAD);
        // DELETE sits between DOWNLOAD and SHARE_URLS only from the given generation onward. The
        // list has 3 actions on older firmware and 4 on newer firmware.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            options.add(ItemAction.DELETE);
        }
        options.add(ItemAction.SHARE_URLS);
        return options;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }

    @Override
    public boolean supportsListAndGrid() {
        // Grid only, which agrees with getDefaultDisplayType.
        return false;
    }
}
