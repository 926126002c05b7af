package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.DateTakenFileListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "getPhotoDatesDetails")
public class PhotoDatesDetailsRequest extends ApiRequest {

    private String date;
    private int start;
    private int count;
    private String order;
    private String orderby;

    @Override
    public BaseResponse getResponse() {
        return getPhotoDatesDetailsResponse();
    }

    public PhotoDatesDetailsRequest(LoadParams params, int start, int count) {
        // The filter value is used as the date; getFilter() and getSort() must be non-null.
        this.date = params.getFilter().title;
        this.start = start;
        this.count = count;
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
        // TreeMap sorts keys, giving count, date, order, orderby, start.
        Map<String, String> dataMap = new TreeMap<String, String>();
        if (date != null) {
            dataMap.put("date", date);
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

    public DateTakenFileListResponse getPhotoDatesDetailsResponse() {
        if (mResponse == null) {
            mResponse = new DateTakenFileListResponse();
        }
        return (DateTakenFileListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
