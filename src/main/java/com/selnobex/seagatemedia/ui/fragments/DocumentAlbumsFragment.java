/*
 * Lists document albums in a grid with an alpha bar on both sides and a grid switcher. Only title
 * sorting in either direction is offered. Tapping an album passes it to the child-fragment
 * listener to open its contents, and this fragment reports itself as a parent fragment. Long-press
 * selection and the delete action exist only from the fourth-generation firmware on.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.DocumentAlbumDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;

import java.util.ArrayList;
import java.util.List;

public class DocumentAlbumsFragment extends DataFragment<FolderEntry> {

    public DocumentAlbumsFragment() {
        super();
        this.alphaBarMode = AlphaBarMode.BOTH;
        this.showGridSwitcher = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public AbstractDataView<FolderEntry> getAppropriateDataView() {
        return new DocumentAlbumDataView(getActivity());
    }

    @Override
    public ContentListType getDataType() {
        // A customDataType that is set overrides the default, so the same fragment can load a
        // different album source.
        return customDataType == null ? ContentListType.DOCUMENT_ALBUMS : customDataType;
    }

    @Override
    public void onItemClicked(FolderEntry item) {
        super.onItemClicked(item);
        childFragmentListener.onChildFragmentRequested(this, item);
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Only two options are offered, ascending and descending by title, in that order.
        List<SortOrder> sortOrders = new ArrayList<>();
        sortOrders.add(SortOrder.TITLE_ASC);
        sortOrders.add(SortOrder.TITLE_DESC);
        return sortOrders;
    }

    @Override
    public boolean canHandleLongItemClick(FolderEntry item) {
        // Long press is refused on older firmware, which matches the empty action list
        // getActionModeOptions returns there.
        return FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW);
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> actions = new ArrayList<>();
        // DELETE is the only possible action, so older firmware yields an empty list.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW))
            actions.add(ItemAction.DELETE);
        return actions;
    }

    @Override
    public int getSearchHint() {
        return R.string.search_hint_document_album;
    }

    @Override
    public boolean isParentFragment() {
        return true;
    }
}
