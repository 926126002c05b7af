package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.AlbumListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests one page of music albums, optionally narrowed by name.
 */
@ApiEndpoint(path = "getAlbum")
public class AlbumRequest extends ApiRequest {

    private int start;
    private int count;

    private String name;
    private String orderBy;
    private String order;

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public AlbumRequest(LoadParams loadParams, int start, int count) {
        if (loadParams.getFilter() != null) {
            this.name = loadParams.getFilter().title;
        }
        this.start = start;
        this.count = count;
        if (loadParams.getSort() != null) {
            this.orderBy = loadParams.getSort().getField().name();
            this.order = loadParams.getSort().getDirection().name();
        }
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        return !isLanAccessible() && !isWanAccessible() ? 4 : 10;
    }

    @Override
    public void onBeforeExecute() {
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

    /**
     * Creates the response once and returns the same instance on later calls.
     */
    public AlbumListResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new AlbumListResponse();
        }
        return (AlbumListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
