package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.PhotoPlaylistListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getPhotoPlaylist")
public class PhotoPlaylistRequest extends ApiRequest {

    private int start;
    private int count;
    private String name;
    private String orderby;
    private String order;
    private String startWith;
    
    @Override
    public BaseResponse getResponse() {
        return getPhotoPlaylistResponse();
    }

    public PhotoPlaylistRequest(LoadParams params, int start, int count) {
        this.start = start;
        this.count = count;
        this.name = params.getFilter().title;
        this.orderby = params.getSort().getField().name();
        this.order = params.getSort().getDirection().name();
        // Both name and startWith come from the filter, so it must be non-null.
        this.startWith = params.getFilter().extra;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }
    
    @Override
    public void onBeforeExecute() {
        // LinkedHashMap keeps put order: start, count, order, orderby, name, startwith.
        Map<String, String> dataMap = new LinkedHashMap<String, String>();
        // A start of 0 is omitted, while count is always sent, even when 0.
        if (start != 0) {
            dataMap.put("start", String.valueOf(start));
        }
        dataMap.put("count", String.valueOf(count));
        if (order != null) {
            dataMap.put("order", order);            
        }
        if (orderby != null) {
            dataMap.put("orderby", orderby);
        }
        if (name != null) {
            dataMap.put("name", name);
        }
        if (startWith != null) {
            // Only this value goes through MediaUtils2.encodeUrlComponent before encodeParams; the
            // key is lowercase "startwith".
            dataMap.put("startwith", MediaUtils2.encodeUrlComponent(startWith));
        }

        queryParams = encodeParams(dataMap);
    }

    @Override
    public int getPriority() {
        // Priority 7 when reachable over LAN or WAN, 1 otherwise.
        return isLanAccessible() || isWanAccessible() ? 7 : 1;
    }

    @Override
    public RequestType getRequestType() {
        return ApiRequest.RequestType.DisplayableDataRequest;
    }

    public PhotoPlaylistListResponse getPhotoPlaylistResponse() {
        if (mResponse == null) {
            mResponse = new PhotoPlaylistListResponse();
        }
        return (PhotoPlaylistListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
