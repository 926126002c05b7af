package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.response.ServerFileListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * A page of the items of the load parameters' media type that match their filter categories.
 */
@ApiEndpoint(path = "getFilteredItems")
public class ServerItemLoader extends FilteredRequest {

    public ServerItemLoader(LoadParams params, int start, int count) {
        super(params, start, count, params.getFilterType(), params.getFilterCategories(), params.getLanguageId());
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ServerFileListResponse();
        }
        return mResponse;
    }
}
