/*
 * Builds the GET query that lists genres page by page and reads the reply into a
 * ServerGenreListResponse. The constructor copies the filter title and extra, the sort field and
 * direction names, and the window. onBeforeExecute turns them into queryParams.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.ServerGenreListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getGenre")
public class GenreRequest extends ApiRequest {

    private String name;
    private String startWith;
    private int start;
    private int count;
    private String orderBy;
    private String order;

    /**
     * getFilter() and getSort() are dereferenced without checks, so both must be non-null.
     */
    public GenreRequest(LoadParams params, int start, int count) {
        super();
        this.start = start;
        this.count = count;
        name = params.getFilter().title;
        orderBy = params.getSort().getField().name();
        order = params.getSort().getDirection().name();
        startWith = params.getFilter().extra;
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
        // Insertion order is start, count, order, orderby, name, startwith. start is skipped when
        // 0, so start=0 with count=30 begins the query with count=30.
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (start != 0) {
            params.put("start", String.valueOf(start));
        }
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
        if (startWith != null) {
            // Only startwith is passed through MediaUtils2.encodeUrlComponent; the other values
            // reach encodeParams as they are.
            params.put("startwith", MediaUtils2.encodeUrlComponent(startWith));
        }
        this.queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    @Override
    public BaseResponse getResponse() {
        return (genreResponse());
    }

    public ServerGenreListResponse genreResponse() {
        // Lazily created once and shared by getResponse and genreResponse.
        if (mResponse == null) {
            mResponse = new ServerGenreListResponse();
        }
        return (ServerGenreListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
