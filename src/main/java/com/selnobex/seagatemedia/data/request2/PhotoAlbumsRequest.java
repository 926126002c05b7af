package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.PhotoAlbumListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "getPhotoAlbums")
public class PhotoAlbumsRequest extends ApiRequest {

    private String name;
    private int start;
    private int count;
    private String order;

    @Override
    public BaseResponse getResponse() {
        return getPhotoAlbumsResponse();
    }

    public PhotoAlbumsRequest(LoadParams params, int start, int count) {
        // The filter may be null; name then stays null and is left out. The sort is not checked
        // and must be set.
        if (params.getFilter() != null) {
            this.name = params.getFilter().title;
        }
        this.start = start;
        this.count = count;
        this.order = params.getSort().getDirection().name();
    }
    
    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        return isLanAccessible() || isWanAccessible() ? 10 : 4;
    }
        
    @Override
    public void onBeforeExecute() {
        // TreeMap sorts keys, giving count, name, order, start.
        Map<String, String> dataMap = new TreeMap<String, String>();
        if (name != null) {
            dataMap.put("name", name);
        }
        // start and count are always sent, including 0.
        dataMap.put("start", String.valueOf(start));
        dataMap.put("count", String.valueOf(count));
        if (order != null) {
            dataMap.put("order", order);            
        }

        queryParams = encodeParams(dataMap);
    }

    @Override
    public RequestType getRequestType() {
        return ApiRequest.RequestType.DisplayableDataRequest;
    }

    public PhotoAlbumListResponse getPhotoAlbumsResponse() {
        if (mResponse == null) {
            mResponse = new PhotoAlbumListResponse();
        }
        return (PhotoAlbumListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
