/*
 * Builds the GET query that lists items of one filter section, page by page, and reads the reply
 * into a ServerFileSimpleResponse. The constructor copies the section name, the title and extra,
 * the sort names and the window from LoadParams. onBeforeExecute writes the non-empty ones into
 * queryParams.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.ServerFileSimpleResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getList")
public class ListRequest extends ApiRequest {

    private String type;
    private String startWith;
    private int start;
    private int count;
    private String orderBy;
    private String order;
    private String name;

    /**
     * getFilter() and getSort() must be non-null, since they are dereferenced without checks.
     */
    public ListRequest(LoadParams params, int start, int count) {
        super();

        // getFilter().section must be non-null. Because its name() is stored, the type parameter is
        // always sent.
        type = params.getFilter().section.name();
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
        // Insertion order is type, start, count, ordered, orderby, name, startwith. For example,
        // start=0 and count=40 give type, count=40 and the sort keys, with no start key.
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (type != null) {
            params.put("type", type);
        }
        if (start != 0) {
            params.put("start", String.valueOf(start));
        }
        params.put("count", String.valueOf(count));
        if (order != null) {
            // The sort direction is sent under the key ordered, while the sort field goes under
            // orderby.
            params.put("ordered", order);
        }
        if (orderBy != null) {
            params.put("orderby", orderBy);
        }
        if (name != null) {
            params.put("name", name);
        }
        if (startWith != null) {
            // Only startwith is passed through MediaUtils2.encodeUrlComponent before encodeParams.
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
        return (listResponse());
    }

    public ServerFileSimpleResponse listResponse() {
        // Created on first use and returned by both getResponse and listResponse.
        if (mResponse == null) {
            mResponse = new ServerFileSimpleResponse();
        }
        return (ServerFileSimpleResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
