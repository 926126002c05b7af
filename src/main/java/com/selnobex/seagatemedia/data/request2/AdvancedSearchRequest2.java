/*
 * Reuses the advanced-search parameters built by the parent class and changes only the result
 * type. getResponse delegates to getOrCreateResponse, which stores a TypedItemResponse in the
 * inherited mResponse field the first time it is needed.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.TypedItemResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "advancedSearch")
public class AdvancedSearchRequest2 extends AdvancedSearchRequest {

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    public AdvancedSearchRequest2(LoadParams loadParams, int start, int count) {
        super(loadParams, start, count);
    }

    /**
     * Later calls return the same stored instance instead of creating a new one.
     */
    public TypedItemResponse getOrCreateResponse() {
        if (mResponse == null) {
            mResponse = new TypedItemResponse<>();
        }
        return (TypedItemResponse) mResponse;
    }

}
