/*
 * Runs a paged search. The section, title and extra text come from the LoadParams filter, together
 * with a start offset and a page size. The constructor captures these values, onBeforeExecute
 * turns them into an ordered query map, and the reply goes into a lazily created
 * ServerFileListResponse. Priority is 4 or 10 depending on reachability.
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

@ApiEndpoint(path = "search")
public class SearchRequest extends ApiRequest {

    /**
     * Holds the name() of the filter's section enum constant, sent as the type parameter.
     */
    private String type;
    private int start;
    private int count;
    /**
     * The constructor leaves ordered, orderBy and url null, so onBeforeExecute omits their
     * parameters unless they are set elsewhere.
     */
    private String ordered;
    private String orderBy;
    private String url;
    private String name;
    private String startWith;

    /**
     * loadParams and its filter must be non-null, because getFilter() is dereferenced for each
     * field.
     */
    public SearchRequest(LoadParams loadParams, int start, int count) {
        super();
        this.type = loadParams.getFilter().section.name();
        this.start = start;
        this.count = count;
        this.name = loadParams.getFilter().title;
        this.startWith = loadParams.getFilter().extra;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // 4 when neither LAN nor WAN is reachable, 10 otherwise.
        if (!isLanAccessible() && !isWanAccessible()) {
            return 4;
        } else {
            return 10;
        }
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public void onBeforeExecute() {

        // LinkedHashMap keeps insertion order, so parameters reach encodeParams in the order they
        // are put below.
        Map<String, String> params = new LinkedHashMap<>();
        if (type != null)
            params.put("type", type);
        // A start of 0 is left out. For example, start 40 with count 20 gives start=40 and
        // count=20, while start 0 gives only count=20.
        if (start != 0)
            params.put("start", String.valueOf(start));
        // count is added unconditionally, even when it is 0.
        params.put("count", String.valueOf(count));
        if (ordered != null)
            params.put("ordered", ordered);
        if (orderBy != null)
            params.put("orderby", orderBy);
        if (url != null)
            params.put("url", url);
        if (name != null)
            params.put("name", name);
        // Only startwith is run through MediaUtils2.encodeUrlComponent before encodeParams; the
        // other values go in as they are.
        if (startWith != null)
            params.put("startwith", MediaUtils2.encodeUrlComponent(startWith));
        // Each call rebuilds queryParams from the current fields, replacing any earlier value.
        queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public ServerFileListResponse retryIfAllowed() {

        if (mResponse == null) {
            mResponse = new ServerFileListResponse();
        }

        return (ServerFileListResponse) mResponse;
    }
}
