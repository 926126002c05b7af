package com.selnobex.seagatemedia.data.request.calls;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.CategoryCountResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The number of items in each media category.
 */
@ApiEndpoint(path = "getCategoryCount")
public class CategoryCountRequest extends ApiRequest {

    private final int recentCount;

    public CategoryCountRequest(int recentCount) {
        this.recentCount = recentCount;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("count", String.valueOf(recentCount));
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new CategoryCountResponse();
        }
        return mResponse;
    }
}
