package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.FileListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "getPhotoAlbumDetails")
public class PhotoAlbumDetailsRequest extends ApiRequest {

    private String albumName;
    private int start;
    private int count;
    private String order;
    private String orderby;


    @Override
    public BaseResponse getResponse() {
        return getPhotoAlbumDetailsResponse();
    }

    public PhotoAlbumDetailsRequest(LoadParams params, int start, int count) {
        // getFilter() and getSort() are dereferenced unchecked, so both must be set; only
        // albumName itself may be null.
        this.albumName = params.getFilter().key;
        this.start = start;
        this.count = count;
        // name() of an enum constant is never null, so order and orderby are always sent.
        this.order = params.getSort().getDirection().name();
        this.orderby = params.getSort().getField().name();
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
        // TreeMap sorts keys, so the query reads albumName, count, order, orderby, start whatever
        // the put order.
        Map<String, String> dataMap = new TreeMap<String, String>();
        if (albumName != null) {
            dataMap.put("albumName", albumName);
        }
        // start and count are always sent, including 0.
        dataMap.put("start", String.valueOf(start));
        dataMap.put("count", String.valueOf(count));
        if (order != null) {
            dataMap.put("order", order);
        }
        if (orderby != null) {
            dataMap.put("orderby", orderby);
        }

        queryParams = encodeParams(dataMap);
    }

    public FileListResponse getPhotoAlbumDetailsResponse() {
        if (mResponse == null) {
            mResponse = new FileListResponse();
        }
        return (FileListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
