/*
 * Builds the GET query that lists documents page by page and reads the reply into a
 * ServerFileListResponse. The constructor copies the filter's extra and title, the sort direction
 * and field names, and the start/count window. onBeforeExecute turns them into queryParams ending
 * with version=2.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.ServerFileListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getDoc")
public class DocRequest extends ApiRequest {

    private String name;
    private String startWith;
    private int start;
    private int count;
    private String orderBy;
    private String order;

    /**
     * Both getFilter() and getSort() are dereferenced without checks and must be non-null.
     */
    public DocRequest(LoadParams params, int start, int count) {
        super();
        this.start = start;
        this.count = count;

        startWith = params.getFilter().extra;
        order = params.getSort().getDirection().name();
        orderBy = params.getSort().getField().name();
        name = params.getFilter().title;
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
        // Insertion order is startwith, start, count, order, orderby, name, version. start is
        // dropped when 0, so a first page of 25 sends count=25 with no start key; count is always
        // present.
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (startWith != null) {
            // Only startwith is passed through MediaUtils2.encodeUrlComponent; the other values
            // reach encodeParams unchanged.
            params.put("startwith", MediaUtils2.encodeUrlComponent(startWith));
        }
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
        params.put("version", "2");
        this.queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    @Override
    public BaseResponse getResponse() {
        return (docResponse());
    }

    public ServerFileListResponse docResponse() {
        // Lazily created once and returned by both getResponse and docResponse.
        if (mResponse == null) {
            mResponse = new ServerFileListResponse();
        }
        return (ServerFileListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
