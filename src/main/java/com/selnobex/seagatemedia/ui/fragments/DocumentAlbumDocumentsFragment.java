/*
 * Shows the documents of one document album in a grid that can switch to a list, with sorting but
 * no search, and it is not a root screen. A tap goes to the shared single-click play handling. The
 * selection actions depend on the device firmware generation.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllDocumentsDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;

import java.util.ArrayList;
import java.util.List;

public class DocumentAlbumDocumentsFragment extends DataFragment<CloudDocument> {

    public DocumentAlbumDocumentsFragment() {
        super();
        this.alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public AbstractDataView<CloudDocument> getAppropriateDataView() {
        return new AllDocumentsDataView(getActivity());
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public boolean supportsListAndGrid() {
        return true;
    }

    @Override
    public ContentListType getDataType() {
        return ContentListType.DOCUMENT_ALBUM_DOCUMENTS;
    }

    @Override
    public void onItemClicked(CloudDocument item) {
        super.onItemClicked(item);
        onSingleClickPlayHandling(item);
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        // Order matters for display. DOWNLOAD always comes first and SHARE_URLS last, and RENAME
        // and DELETE appear between them only from the fourth-generation firmware on. Example:
        // older firmware gives [DOWNLOAD, SHARE_URLS], newer gives [DOWNLOAD, RENAME, DELETE,
        // SHARE_URLS].
        List<ItemAction> actions = new ArrayList<>();
        actions.add(ItemAction.DOWNLOAD);
        if(FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            actions.add(ItemAction.RENAME);
            actions.add(ItemAction.DELETE);
        }
        actions.add(ItemAction.SHARE_URLS);
        return actions;
    }

    @Override
    public boolean isSearchAvailable() {
        return false;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }

    @Override
    public boolean isSortAvailable() {
        return true;
    }
}
