/*
 * Loads a summary grouped by moment date and shows each date as a single entry. The constructor
 * stores load params with a fixed "YES" value on the FilterDataStore host. loadPage sends a
 * MomentsSummaryDetailsRequest. createListItem turns each date group into its first item, tagged
 * with the date and counts, and falls back to the ServerFileListSource mapping for plain files.
 */
package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.beans.json.ServerMomentDateItem;
import com.selnobex.seagatemedia.data.browse.config.FilterDataStore;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.MomentsSummaryDetailsRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

public class YesFilterSource extends BaseConverter {

    /**
     * Constructor.
     *
     * @param host Live data host.
     */
    public YesFilterSource(FilterDataStore host) {
        super(host);
        ((FilterDataStore) getHost()).setMixedItems(true);
        ((FilterDataStore) getHost()).setFoldersEnabled(false);
        // The "YES" string and -1 are passed as they stand; no filter categories are set here.
        LoadParams loadParams = new LoadParams(null, null, "YES", -1,
                null);
        ((FilterDataStore) getHost()).setLoadParams(loadParams);
    }

    public ApiRequest buildLoader(LoadParams query, int offset, int pageSize) {
        // Offset and pageSize are not used; the request carries only the query.
        return new MomentsSummaryDetailsRequest(query);
    }

    @Override
    public NetworkTask loadPage(LoadParams query, int offset, int pageSize) {
        return buildLoader(query, offset, pageSize);
    }

    @Override
    public FileEntry convertGeneric(ServerItem obj) {
        return createListItem(obj);
    }

    /**
     * Create list item from generic server object.
     *
     * @param obj Object to convert.
     * @return Converted item.
     */
    public FileEntry createListItem(ServerItem obj) {
        // A moment date shows as its first item under a header with the date and the items left.
        if (obj instanceof ServerMomentDateItem && !((ServerMomentDateItem) obj).getMomentItems().isEmpty()) {
            ServerMomentDateItem day = (ServerMomentDateItem) obj;
            // The first item goes back through this same method, so a typed ServerFile becomes a
            // video or photo entry and anything else becomes a placeholder.
            FileEntry first = createListItem(day.getMomentItems().get(0));
            first.setDateValue(day.getDate());
            // The count comes from the server's value, not from the size of the moment list.
            first.setItemCount(day.getItemsCount());
            first.setShownCount(1);
            return first;
        }
        // A date group with no items skips the branch above and, unless it is also a ServerFile,
        // ends as the placeholder.
        if (obj instanceof ServerFile) {
            ServerFile serverFile = (ServerFile) obj;
            if (serverFile.getType() != null) {
                // This throwaway source configures only its own new presenter, leaving this
                // source's host as it is.
                ServerFileListSource fileListSource = new ServerFileListSource(new ItemListPresenter(), null);
                return fileListSource.createListItem(serverFile);
            }
        }
        // Anything not handled above becomes an empty placeholder that reports it is not a local
        // path.
        return new FileEntry("", "") {
            @Override
            public boolean isLocalPath() {
                return false;
            }
        };
    }
}
