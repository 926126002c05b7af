/*
 * Builds a paged GET request that lists video albums, sorted only by direction and marked
 * version=2. The constructor reads an optional filter and the sort from LoadParams.
 * onBeforeExecute assembles alphabetically keyed queryParams. retryIfAllowed creates the
 * VideoAlbumListResponse once, and getResponse returns it from then on.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.VideoAlbumListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "getVideoAlbums")
public class VideoAlbumsRequest extends ApiRequest {

    private int start;
    private int count;

    private String name;
    private String order;
    private String startWith;

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public VideoAlbumsRequest(LoadParams loadParams, int start, int count) {
        // A null filter is accepted here and leaves name and startWith null. The sort must still
        // be present, and only its direction is used; no orderby is ever sent.
        if (loadParams.getFilter() != null) {
            this.name = loadParams.getFilter().title;
            this.startWith = loadParams.getFilter().extra;
        }

        this.start = start;
        this.count = count;

        this.order = loadParams.getSort().getDirection().name();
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
        // The TreeMap sorts keys, so with every value set the query order is count, name, order,
        // start, startwith, version.
        Map<String, String> params = new TreeMap<>();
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

        queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    public VideoAlbumListResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new VideoAlbumListResponse();
        }
        return (VideoAlbumListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

}
