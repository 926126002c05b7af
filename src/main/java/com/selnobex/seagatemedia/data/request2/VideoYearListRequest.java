package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.VideoYearListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A page of the years the drive's videos are from.
 */
@ApiEndpoint(path = "getVideoYearList")
public class VideoYearListRequest extends ApiRequest {

    private final LoadParams params;
    private final int start;
    private final int count;

    public VideoYearListRequest(LoadParams params, int start, int count) {
        this.params = params;
        this.start = start;
        this.count = count;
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
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (this.params.getSort() != null) {
            params.put("order", this.params.getSort().getDirection().name());
            params.put("orderby", this.params.getSort().getField().name());
        }
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new VideoYearListResponse();
        }
        return mResponse;
    }
}
