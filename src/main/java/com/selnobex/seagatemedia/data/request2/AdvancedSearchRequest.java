package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.response.SearchResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Advance search request
 * 
 */
@ApiEndpoint(path = "advancedSearch")
public class AdvancedSearchRequest extends SearchRequest {

    private boolean ascending;
    private final ContentType searchParams;
    
    @Override
    public BaseResponse getResponse() {
        return getAdvancedSearchResponse();
    }

    public AdvancedSearchRequest(LoadParams params, int start, int count) {
        this(params, start, count, true);
    }

    public AdvancedSearchRequest(LoadParams params, int start, int count, boolean ascending) {
        super(params, start, count);
        this.ascending = ascending;
        this.searchParams = params.getSearchType();
    }

    /**
     * Built once, on first call, with the search params and sort direction from the constructor;
     * later calls return the same object.
     */
    public SearchResponse getAdvancedSearchResponse() {
        if (mResponse == null) {
            mResponse = new SearchResponse<>(searchParams, ascending);
        }
        return (SearchResponse) mResponse;
    }
}
