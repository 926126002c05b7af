/*
 * Builds a paged GET request for the videos of one genre, named by the filter title. It can also
 * narrow by a startwith value. The constructor captures paging and sort settings from LoadParams,
 * and onBeforeExecute rebuilds queryParams from them. retryIfAllowed lazily creates the
 * FileNestedListResponse that getResponse returns on every call.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.FileNestedListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getVideoGenreDetail")
public class VideoGenreDetailRequest extends ApiRequest {

    private int start;
    private int count;

    private String genre;
    private String orderBy;
    private String order;
    private String startWith;

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    /**
     * Requires a non-null filter and sort, or construction throws a NullPointerException. A null
     * title omits the genre pair.
     */
    public VideoGenreDetailRequest(LoadParams loadParams, int start, int count) {
        this.start = start;
        this.count = count;

        this.genre = loadParams.getFilter().title;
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
        // LinkedHashMap keeps insertion order: start, count, order and orderby, then genre and
        // startwith when present.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (order != null) {
            params.put("order", order);
        }
        if (orderBy != null) {
            params.put("orderby", orderBy);
        }
        if (genre != null) {
            params.put("genre", genre);
        }
        if (startWith != null) {
            // Only startwith is passed through MediaUtils2.encodeUrlComponent before the map is
            // handed to encodeParams.
            params.put("startwith", MediaUtils2.encodeUrlComponent(startWith));
        }

        queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    public FileNestedListResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new FileNestedListResponse();
        }
        return (FileNestedListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

}
