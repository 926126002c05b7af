/*
 * Issues the filtered-items query for video only. It passes the caller's paging window, filter
 * categories and filter text to FilteredRequest, with MediaType.VIDEO fixed. Results go into a
 * FileReadDirectListResponse that is created on first use.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.response.FileReadDirectListResponse;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.List;

@ApiEndpoint(path = "getFilteredItems")
public class FilteredItemsRequest2 extends FilteredRequest {

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    public FilteredItemsRequest2(LoadParams loadParams, int start, int count,
            List<ServerFilterCategory> categories, String filter) {

        super(loadParams, start, count, MediaType.VIDEO, categories, filter);
    }

    /**
     * Creates the response only while mResponse is still null, so repeated getResponse calls share
     * the one instance the request keeps for its lifetime.
     */
    public FileReadDirectListResponse getOrCreateResponse() {
        if (mResponse == null) {
            mResponse = new FileReadDirectListResponse();
        }
        return (FileReadDirectListResponse) mResponse;
    }

}
