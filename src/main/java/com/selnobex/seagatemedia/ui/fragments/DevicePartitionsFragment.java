/*
 * Lists remote partitions as a plain list, with no alpha bar, search, sort, grid switch or
 * long-press actions. Tapping a partition hands it to the child-fragment listener so the next
 * level can be opened.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.PartitionsDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.LocalFile2;

public class DevicePartitionsFragment extends DataFragment<LocalFile2> {

    public DevicePartitionsFragment() {
        super();
        this.alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public AbstractDataView<LocalFile2> getAppropriateDataView() {
        return new PartitionsDataView(getActivity());
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.LIST;
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.REMOTE_PARTITIONS;
    }

    @Override
    public void onItemClicked(LocalFile2 item) {
        super.onItemClicked(item);
        // After the base handling, the item is passed on without a null check, so
        // childFragmentListener must be set before any click arrives.
        childFragmentListener.onChildFragmentRequested(this, item);
    }

    @Override
    public boolean canHandleLongItemClick(LocalFile2 item) {
        return false;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

    @Override
    public boolean isSortAvailable() {
        return false;
    }

    @Override
    public boolean supportsListAndGrid() {
        return false;
    }
}
