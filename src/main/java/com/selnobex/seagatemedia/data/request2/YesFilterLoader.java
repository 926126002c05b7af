package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.response.ServerFileListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * All the items that match the filter categories of the load parameters, in one page.
 */
@ApiEndpoint(path = "getFilteredItems")
public class YesFilterLoader extends FilteredRequest {

    public YesFilterLoader(LoadParams params) {
        super(params, 0, 0, params.getFilterType(), params.getFilterCategories(), params.getLanguageId());
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ServerFileListResponse();
        }
        return mResponse;
    }
}
