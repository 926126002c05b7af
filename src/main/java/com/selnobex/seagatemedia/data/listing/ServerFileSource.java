/*
 * Loads the server files that match the selected filter categories and maps them to list entries.
 * The constructor keeps the filter arguments and converts their categories to server beans with
 * the inherited buildFilterCategories. It then stores load params for the files data type and
 * language on the host, configured as a flat list of mixed items without folders. loadPage sends a
 * paged ServerItemLoader, and each result goes through createListItem.
 */
package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.ServerItemLoader;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.List;

/**
 * File source for server file items.
 */
public class ServerFileSource extends BaseConverter {
    /**
     * Filter arguments taken from the content arguments.
     */
    private ContentArguments.FiltersArguments listParams;

    /**
     * Constructor.
     *
     * @param host Live data host.
     * @param contentArguments Content arguments.
     */
    public ServerFileSource(ItemListPresenter host, ContentArguments contentArguments) {
        super(host);

        ((ItemListPresenter) getHost()).setContentArguments(contentArguments);
        ((ItemListPresenter) getHost()).setSectioned(false);
        ((ItemListPresenter) getHost()).setMixedItems(true);
        ((ItemListPresenter) getHost()).setFoldersEnabled(false);

        // The cast throws ClassCastException unless contentArguments is FiltersArguments; the
        // field keeps it for the life of the source.
        listParams = (ContentArguments.FiltersArguments) contentArguments;

        List<ServerFilterCategory> filterCategories = buildFilterCategories(listParams.getFilterCategories());

        LoadParams loadParams;
        // The search-for-all flag is passed only when set; otherwise the four-argument form is
        // used.
        if (listParams.isSearchForAll()) {
            loadParams = new LoadParams(listParams.getFilesDataType(), null, filterCategories,
                    listParams.getLanguageID(), listParams.isSearchForAll());
        } else {
            loadParams = new LoadParams(listParams.getFilesDataType(), null, filterCategories,
                    listParams.getLanguageID());
        }
        ((ItemListPresenter) getHost()).setLoadParams(loadParams);
    }

    /**
     * Unlike the category sources, offset and pageSize reach the request.
     */
    public ApiRequest buildLoader(LoadParams query, int offset, int pageSize) {
        return new ServerItemLoader(query, offset, pageSize);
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
        // Same mapping as ServerFileListSource.createListItem: video and photo ServerFiles go to
        // VideoListAdapter or PhotoFileMapper, each with a fresh presenter that has refreshing
        // set.
        if (obj instanceof ServerFile) {
            ServerFile serverFile = (ServerFile) obj;
            ItemListPresenter liveData = new ItemListPresenter();
            if (serverFile.getType() != null) {
                switch (serverFile.getType()) {
                    case VIDEO:
                        liveData.setRefreshing(true);
                        VideoListAdapter adapter = new VideoListAdapter(liveData);
                        return  adapter.convert(serverFile);
                    case PHOTO:
                        liveData.setRefreshing(true);
                        PhotoFileMapper photoFileMapper = new PhotoFileMapper(liveData);
                        return photoFileMapper.convert(serverFile);
                }
            }
        }
        // Items of other types, items with no type, and non-ServerFile items become an empty
        // placeholder that is not a local path.
        return new FileEntry("", "") {
            @Override
            public boolean isLocalPath() {
                return false;
            }
        };
    }
}
