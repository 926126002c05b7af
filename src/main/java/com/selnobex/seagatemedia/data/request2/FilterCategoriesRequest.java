/*
 * Asks for the filter categories available for one media type and language with a GET and reads
 * them into a ServerFilterCategoryResponse. The constructor copies the filter type and language ID
 * from LoadParams. onBeforeExecute sends the type's numeric code and the language ID as the only
 * two query keys.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.response.ServerFilterCategoryResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getFilterCategories")
public class FilterCategoriesRequest extends ApiRequest {

    private MediaType filterType;
    private String languageId;

    public FilterCategoriesRequest(LoadParams params) {
        super();

        // filterType must be non-null by the time onBeforeExecute runs, because its getCode() is
        // called there without a check.
        filterType = params.getFilterType();
        languageId = params.getLanguageId();
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    };

    @Override
    public int getPriority() {
        return isLanAccessible() || isWanAccessible() ? 10 : 4;
    }

    @Override
    public void onBeforeExecute() {
        // Insertion order gives filterType and then languageID. languageID is put into the map
        // even when it is null.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("filterType", String.valueOf(filterType.getCode()));
        params.put("languageID", languageId);
        this.queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ClientUtilityRequest;
    }

    @Override
    public BaseResponse getResponse() {
        return (filterCategoriesResponse());
    }

    public ServerFilterCategoryResponse filterCategoriesResponse() {
        // Created on first use and reused by getResponse.
        if (mResponse == null) {
            mResponse = new ServerFilterCategoryResponse();
        }
        return (ServerFilterCategoryResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
