/*
 * Runs a text query against the server and turns the mixed results into list entries. Both
 * constructors configure the host as a flat list of mixed items without folders, and store load
 * params built from the query. loadPage sends a paged MomentDetailsRequest. convertGeneric passes
 * each ServerItem to createListItem, which other sources in this package also call on throwaway
 * instances.
 */
package com.selnobex.seagatemedia.data.listing;

import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.MomentDetailsRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

/**
 * The superclass is used without type arguments, so results of getHost() are cast to
 * ItemListPresenter.
 */
public class ServerFileListSource extends BaseConverter {

    /**
     * Constructor.
     *
     * @param host Host.
     * @param query Query string.
     */
    public ServerFileListSource(ItemListPresenter host, String query) {
        super(host);
        applyQuery(query, false);
    }

    /**
     * Constructor.
     *
     * @param host Host.
     * @param query Query string.
     * @param isSearchForAll Search-for-all flag.
     */
    public ServerFileListSource(ItemListPresenter host, String query, boolean isSearchForAll) {
        super(host);
        applyQuery(query, isSearchForAll);
    }

    /**
     * Writes only to the host, so calling it again replaces the load params set before.
     */
    protected void applyQuery(String query, boolean isSearchForAll) {
        ((ItemListPresenter) getHost()).setSectioned(false);
        ((ItemListPresenter) getHost()).setMixedItems(true);
        ((ItemListPresenter) getHost()).setFoldersEnabled(false);

        // The three-argument LoadParams form is used only when search-for-all is set.
        LoadParams loadParams = isSearchForAll ? new LoadParams(query, null, isSearchForAll) : new LoadParams(query, null);
        ((ItemListPresenter) getHost()).setLoadParams(loadParams);
    }

    public ApiRequest buildLoader(LoadParams query, int offset, int pageSize) {
        return new MomentDetailsRequest(query, offset, pageSize);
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
        // Only video and photo ServerFiles become typed entries. Each gets a fresh presenter with
        // refreshing set, and conversion is handed to VideoListAdapter or PhotoFileMapper.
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
        // Any other type, a null type or a non-ServerFile item yields a placeholder with empty
        // strings that reports it is not a local path.
        return new FileEntry("", "") {
            @Override
            public boolean isLocalPath() {
                return false;
            }
        };
    }
}
