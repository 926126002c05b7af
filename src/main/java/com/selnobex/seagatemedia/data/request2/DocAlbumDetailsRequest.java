/*
 * Builds the GET query for one document album's contents, one page at a time, and reads the reply
 * into a ServerFilePagedResponse. The constructor copies the filter's title and extra, the sort
 * field and direction names, and the start/count window. onBeforeExecute turns those values into
 * queryParams. getResponse and docAlbumDetailsResponse both return one lazily created response
 * object.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.ServerFilePagedResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getDocAlbumDetails")
public class DocAlbumDetailsRequest extends ApiRequest {

    private String startWith;
    private String albumName;
    private String orderBy;
    private String order;
    private int start;
    private int count;

    /**
     * params.getFilter() and params.getSort() are dereferenced without checks, so both must be
     * non-null. The sort field and direction are kept as their enum name() strings.
     */
    public DocAlbumDetailsRequest(LoadParams params, int start, int count) {
        super();
        this.start = start;
        this.count = count;
        albumName = params.getFilter().title;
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
        // Returns 10 when isLanAccessible() or isWanAccessible() holds and 4 otherwise.
        return isLanAccessible() || isWanAccessible() ? 10 : 4;
    }

    @Override
    public void onBeforeExecute() {
        // LinkedHashMap keeps insertion order, so keys go out as start, count, order, orderby,
        // albumName, startwith. start and count are always sent, even when 0; the rest are sent
        // only when non-null.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (order != null) {
            params.put("order", order);
        }
        if (orderBy != null) {
            params.put("orderby", orderBy);
        }
        if (albumName != null) {
            params.put("albumName", albumName);
        }
        if (startWith != null) {
            // Only startwith goes through MediaUtils2.encodeUrlComponent before encodeParams; the
            // other values are passed on as they are.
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
        return (docAlbumDetailsResponse());
    }

    public ServerFilePagedResponse docAlbumDetailsResponse() {
        // Created on first call and then reused, so both accessors return the same object.
        if (mResponse == null) {
            mResponse = new ServerFilePagedResponse();
        }
        return (ServerFilePagedResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
