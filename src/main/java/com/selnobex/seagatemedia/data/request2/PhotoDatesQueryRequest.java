package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.PhotoDateTakenListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getPhotoDatesQuery")
public class PhotoDatesQueryRequest extends ApiRequest {

    private int start;
    private int count;
    private String filterValue;
    private final String order;

    @Override
    public BaseResponse getResponse() {
        return getPhotoDatesQueryResponse();
    }

    public PhotoDatesQueryRequest(LoadParams params, int start, int count) {
        this.start = start;
        this.count = count;
        // getFilter() and getSort() must be non-null here.
        this.filterValue = params.getFilter().title;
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
        // LinkedHashMap keeps start, count, order, then the filter key, in put order.
        Map<String, String> dataMap = new LinkedHashMap<String, String>();
        dataMap.put("start", String.valueOf(start));
        dataMap.put("count", String.valueOf(count));
        if (order != null) {
            dataMap.put("order", order);            
        }

        // First generation firmware filters this list by "name" instead of "date".
        String filterParam = "date";
        // Checked on every execution, so the key follows firmware support at send time, not at
        // construction.
        if (FirmwareManager.isAtLeast(NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
            filterParam = "name";
        }
        
        // A null filter value sends neither "name" nor "date".
        if (filterValue != null) {
            dataMap.put(filterParam, filterValue);
        }

        queryParams = encodeParams(dataMap);
    }

    @Override
    public RequestType getRequestType() {
        return ApiRequest.RequestType.DisplayableDataRequest;
    }

    public PhotoDateTakenListResponse getPhotoDatesQueryResponse() {
        if (mResponse == null) {
            mResponse = new PhotoDateTakenListResponse();
        }
        return (PhotoDateTakenListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
