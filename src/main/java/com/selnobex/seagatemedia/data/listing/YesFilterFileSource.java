/*
 * Loads files for the selected filter categories using a fixed "YES" query value, and shows them
 * in sections. The constructor sets up the FilterDataStore host, converts the filter categories
 * and stores the load params. loadPage returns a YesFilterLoader built from those params.
 * createListItem hands typed ServerFiles to a throwaway ServerFileListSource.
 */
package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.browse.config.FilterDataStore;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request2.YesFilterLoader;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.List;

public class YesFilterFileSource extends BaseConverter {

    /** Filter arguments taken from the content arguments. */
    private ContentArguments.FiltersArguments listParams;

    /**
     * Constructor.
     *
     * @param host Live data host.
     * @param contentArguments Content arguments.
     */
    public YesFilterFileSource(FilterDataStore host, ContentArguments contentArguments) {
        super(host);

        ((FilterDataStore) getHost()).setContentArguments(contentArguments);
        ((FilterDataStore) getHost()).setSectioned(true);
        ((FilterDataStore) getHost()).setMixedItems(true);
        ((FilterDataStore) getHost()).setFoldersEnabled(false);

        // Throws ClassCastException unless contentArguments is FiltersArguments.
        listParams = (ContentArguments.FiltersArguments) contentArguments;

        List<ServerFilterCategory> filterCategories = buildFilterCategories(listParams.getFilterCategories());
        // The "YES" string and -1 are passed as they stand; only the filter categories and
        // language come from the arguments.
        LoadParams loadParams = new LoadParams(null, null, "YES", -1, null,
                filterCategories, listParams.getLanguageID());
        ((FilterDataStore) getHost()).setLoadParams(loadParams);
    }

    @Override
    public NetworkTask loadPage(LoadParams query, int offset, int pageSize) {
        // Offset and pageSize are ignored, so each page call builds a loader from the query alone.
        return new YesFilterLoader(query);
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
        if (obj instanceof ServerFile) {
            ServerFile serverFile = (ServerFile) obj;
            if (serverFile.getType() != null) {
                // The ServerFileListSource constructor writes its settings onto the new presenter,
                // not onto this source's host, so that object only serves for its createListItem.
                ServerFileListSource fileListSource = new ServerFileListSource(new ItemListPresenter(), null);
                return fileListSource.createListItem(serverFile);
            }
        }
        // Non-ServerFile items and files with no type get an empty placeholder.
        return new FileEntry("", "") {
            @Override
            public boolean isLocalPath() {
                return false;
            }
        };
    }
}
