/*
 * Builds a paged GET request that lists videos, optionally narrowed by name and a startwith value.
 * It always marks the query with version=2. The constructor snapshots filter and sort values from
 * LoadParams, and onBeforeExecute rebuilds queryParams from them. retryIfAllowed creates the
 * FileReadDirectListResponse once for getResponse to return.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.FileReadDirectListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getVideo")
public class VideoRequest extends ApiRequest {

    private int start;
    private int count;

    private String name;
    private String orderBy;
    private String order;
    private String startWith;

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    /**
     * Throws a NullPointerException if LoadParams lacks a filter or a sort. A null title or extra
     * just omits that pair from the query.
     */
    public VideoRequest(LoadParams loadParams, int start, int count) {
        this.start = start;
        this.count = count;

        this.name = loadParams.getFilter().title;
        this.orderBy = loadParams.getSort().getField().name();
        this.order = loadParams.getSort().getDirection().name();
        this.startWith = loadParams.getFilter().extra;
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
        // Insertion order puts startwith first when set, then start, count, order, orderby and
        // name, and always version=2 last.
        Map<String, String> params = new LinkedHashMap<>();

        if (startWith != null) {
            // This is the only value passed through MediaUtils2.encodeUrlComponent before the map
            // goes to encodeParams.
            params.put("startwith", MediaUtils2.encodeUrlComponent(startWith));
        }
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

        params.put("version", "2");

        queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    public FileReadDirectListResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new FileReadDirectListResponse();
        }
        return (FileReadDirectListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

}
