/*
 * Loads the list of filter categories for one media type and language, and turns each server
 * category into a MediaGroup for display. The constructor configures the host presenter and stores
 * the load params on it. The paging code then calls loadPage with those params, and convert is
 * applied to each returned ServerFilterCategory.
 */
package com.selnobex.seagatemedia.data.listing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.browse.config.ItemListPresenter;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.FilterCategoriesRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.ui.enums.MetadataFilter;
import com.selnobex.seagatemedia.util.MediaGroup;

public class FilterCategorySource extends BaseConverter<MediaGroup, ServerFilterCategory,
        ItemListPresenter> {
    /**
     * Constructor.
     * 
     * @param host Live data host.
     * @param contentArguments Content arguments.
     */
    public FilterCategorySource(ItemListPresenter host, ContentArguments contentArguments) {
        super(host);

        // Categories are shown as one flat list, so sections are turned off before any load
        // starts.
        getHost().setSectioned(false);
        getHost().setContentArguments(contentArguments);

        // The cast throws ClassCastException unless the caller passes FiltersArguments.
        ContentArguments.FiltersArguments filtersArguments
                = (ContentArguments.FiltersArguments) contentArguments;
        MediaType filterDataType = filtersArguments.getFilterDataType();
        String languageID = filtersArguments.getLanguageID();

        LoadParams loadParams = new LoadParams(filterDataType, languageID);
        getHost().setLoadParams(loadParams);
    }

    /**
     * Offset and pageSize are not passed on, so every page call builds the same request from the
     * query alone.
     */
    public ApiRequest buildLoader(LoadParams query, int offset, int pageSize) {
        return new FilterCategoriesRequest(query);
    }

    @Override
    public NetworkTask loadPage(LoadParams query, int offset, int pageSize) {
        return buildLoader(query, offset, pageSize);
    }

    @Override
    public MediaGroup convert(ServerFilterCategory serverFilterCategory) {
        // A null or empty category name is shown as "#Unknown".
        String name = !TextUtils.isEmpty(serverFilterCategory.getCategory())
                ? serverFilterCategory.getCategory()
                : "#Unknown";

        // An ID that fromKey doesn't match gives null, which becomes FILTER_UNKNOWN, so MediaGroup
        // always gets a filter.
        MetadataFilter metadataFilter = MetadataFilter.fromKey(serverFilterCategory.getCategoryID());
        MetadataFilter filter = metadataFilter == null ? MetadataFilter.FILTER_UNKNOWN : metadataFilter;
        MediaGroup category = new MediaGroup(name, filter);
        return category;
    }
}
