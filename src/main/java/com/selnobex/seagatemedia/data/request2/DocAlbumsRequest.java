/*
 * Builds the GET query that lists document albums page by page and reads the reply into a
 * DocumentAlbumListResponse. The constructor captures the filter title and extra when a filter
 * exists, the sort direction and the window. onBeforeExecute writes these into queryParams,
 * together with a fixed version of 2.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.DocumentAlbumListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "getDocAlbums")
public class DocAlbumsRequest extends ApiRequest {

    private String name;
    private String startWith;
    private int start;
    private int count;
    private String order;

    /**
     * The filter may be null, which leaves name and startWith null and keeps them out of the
     * query. getSort() must still be non-null. Only the sort direction is kept, not the field.
     */
    public DocAlbumsRequest(LoadParams params, int start, int count) {
        super();
        if (params.getFilter() != null) {
            name = params.getFilter().title;
        }
        this.start = start;
        this.count = count;
        this.order = params.getSort().getDirection().name();
        startWith = params.getFilter() != null ? params.getFilter().extra : null;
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
        // TreeMap sorts keys alphabetically, so the query reads count, name, order, start,
        // startwith, version whatever the put order. For example, start=20 and count=10 with no
        // filter give count=10, order, start=20, version=2.
        Map<String, String> params = new TreeMap<String, String>();
        if (name != null) {
            params.put("name", name);
        }
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (order != null) {
            params.put("order", order);
        }
        if (startWith != null) {
            params.put("startwith", MediaUtils2.encodeUrlComponent(startWith));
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
        return (docAlbumsResponse());
    }

    public DocumentAlbumListResponse docAlbumsResponse() {
        // Created on first use and reused, so getResponse and docAlbumsResponse share it.
        if (mResponse == null) {
            mResponse = new DocumentAlbumListResponse();
        }
        return (DocumentAlbumListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
