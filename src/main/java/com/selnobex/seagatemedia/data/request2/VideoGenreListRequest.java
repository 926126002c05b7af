/*
 * Builds a paged GET request that lists video genres, optionally filtered by name. The constructor
 * tolerates a missing filter but reads sort field and direction. onBeforeExecute assembles
 * queryParams in insertion order. retryIfAllowed creates the VideoGenreListResponse once for
 * getResponse to return.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.VideoGenreListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getVideoGenreList")
public class VideoGenreListRequest extends ApiRequest {

    private int start;
    private int count;

    private String name;
    private String orderBy;
    private String order;

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public VideoGenreListRequest(LoadParams loadParams, int start, int count) {
        // A null filter is allowed and just leaves name null. A null sort still throws a
        // NullPointerException on the lines below.
        if (loadParams.getFilter() != null) {
            this.name = loadParams.getFilter().title;
        }
        this.start = start;
        this.count = count;

        this.orderBy = loadParams.getSort().getField().name();
        this.order = loadParams.getSort().getDirection().name();
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // Yields 4 when neither LAN nor WAN access is available, otherwise 10.
        return !isLanAccessible() && !isWanAccessible() ? 4 : 10;
    }

    @Override
    public void onBeforeExecute() {
        // Insertion order gives start, count, order and orderby, then name when present; no
        // startwith pair is built for this endpoint.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (order != null) {
            params.put("order", order);
        }
        if (orderBy != null) {
            params.put("orderby", orderBy);
        }
        if (name != null) {
            params.put("name", name);
        }

        queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    public VideoGenreListResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new VideoGenreListResponse();
        }
        return (VideoGenreListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

}
