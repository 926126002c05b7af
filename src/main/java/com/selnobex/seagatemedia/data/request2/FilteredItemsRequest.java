/*
 * Requests filtered document items from the getFilteredItems endpoint. It passes its arguments on
 * to FilteredRequest with the media type fixed to MediaType.DOC and reads the result into a
 * ServerFileListResponse.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.response.ServerFileListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.List;

@ApiEndpoint(path = "getFilteredItems")
public class FilteredItemsRequest extends FilteredRequest {

    @Override
    public BaseResponse getResponse() {
        return filteredItemsResponse();
    }

    public FilteredItemsRequest(LoadParams params, int offset, int count,
                                List<ServerFilterCategory> categories, String languageId) {
        // The media type is always DOC; callers choose only the load parameters, window,
        // categories and language.
        super(params, offset, count, MediaType.DOC, categories, languageId);
    }

    public ServerFileListResponse filteredItemsResponse() {
        // Created on first use and reused by getResponse.
        if (mResponse == null) {
            mResponse = new ServerFileListResponse();
        }
        return (ServerFileListResponse) mResponse;
    }
}
