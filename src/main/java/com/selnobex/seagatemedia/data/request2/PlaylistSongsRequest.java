/*
 * Builds a paged GET request for the songs of one playlist, identified by a url value taken from
 * the filter path. The constructor captures paging and sort settings. onBeforeExecute turns them
 * into alphabetically keyed queryParams. retryIfAllowed creates the NestedFileListResponse once,
 * and getResponse returns it from then on.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.response.NestedFileListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "getPlaylistSongsDetails")
public class PlaylistSongsRequest extends ApiRequest {
    private String url;
    private int start;
    private int count;
    private String order;
    private String orderBy;

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    /**
     * Reads filter.path rather than the title used by the other listing requests. Both getFilter()
     * and getSort() must be non-null, or construction throws a NullPointerException.
     */
    public PlaylistSongsRequest(LoadParams loadParams, int start, int count) {
        this.url = loadParams.getFilter().path;
        this.start = start;
        this.count = count;
        this.order = loadParams.getSort().getDirection().name();
        this.orderBy = loadParams.getSort().getField().name();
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
        // The TreeMap orders keys alphabetically, so with every value present the pairs reach
        // encodeParams as count, order, orderby, start, url.
        Map<String, String> params = new TreeMap<>();
        if (url != null) {
            params.put("url", url);
        }
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        // Enum names are shared instances, so the defaults are skipped by reference
        if (order != null && order != SortDirection.DEFAULT.name()) {
            params.put("order", order);
        }
        if (orderBy != null && orderBy != SortField.DEFAULT.name()) {
            params.put("orderby", orderBy);
        }

        queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    public NestedFileListResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new NestedFileListResponse();
        }
        return (NestedFileListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

}
