/*
 * Builds the GET query for the items of one genre, named by the filter title and paged by start
 * and count. The reply is read into a ServerAlbumSongsResponse built with a caller-chosen
 * responseType. The constructor copies the title and the sort names. onBeforeExecute writes them
 * into queryParams and skips sort values equal to the default.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.ServerAlbumSongsResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "getGenreDetail")
public class GenreDetailRequest extends ApiRequest {

    private String name;
    private int start;
    private int count;
    private String orderBy;
    private String order;

    /**
     * Stored only to be passed to the ServerAlbumSongsResponse constructor; it never reaches the
     * query.
     */
    private int responseType;

    /**
     * getFilter() and getSort() must both be non-null, since they are dereferenced without checks.
     */
    public GenreDetailRequest(LoadParams params, int start, int count, int responseType) {
        super();

        name = params.getFilter().title;
        this.start = start;
        this.count = count;
        this.responseType = responseType;

        order = params.getSort().getDirection().name();
        orderBy = params.getSort().getField().name();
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
        // TreeMap orders keys alphabetically: count, name, order, orderby, start. start is sent
        // even when it is 0.
        Map<String, String> params = new TreeMap<String, String>();
        if (name != null) {
            params.put("name", name);
        }
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));

        // A direction or field name equal to SortOrder.DEFAULT.toString() is left out, so only
        // non-default sorting appears in the query.
        if (order != null && !order.equals(SortOrder.DEFAULT.toString())) {
            params.put("order", order);
        }
        if (orderBy != null && !orderBy.equals(SortOrder.DEFAULT.toString())) {
            params.put("orderby", orderBy);
        }
        this.queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    @Override
    public BaseResponse getResponse() {
        return (genreDetailResponse());
    }

    public ServerAlbumSongsResponse genreDetailResponse() {
        if (mResponse == null) {
            // responseType is read only here, when the response is first created; later calls
            // return the existing object.
            mResponse = new ServerAlbumSongsResponse(responseType);
        }
        return (ServerAlbumSongsResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
