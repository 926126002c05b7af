package com.selnobex.seagatemedia.data.request2;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.MomentDateItemResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;

/**
 * This is used to Request for Moments details with New and Old Dates
 * 
 */
@ApiEndpoint(path = "getMomentsSummaryDetails")
public class MomentsSummaryDetailsRequest extends ApiRequest {

    private String newestDate;
    private String oldestDate;
    private String inclusive;
    private int dayLimit = -1;
    private String datesCheckValue;


    @Override
    public BaseResponse getResponse() {
        return getMomentsSummaryDetailsResponse();
    }
    
    public MomentsSummaryDetailsRequest(LoadParams params) {
        newestDate = params.getNewestDate();
        oldestDate = params.getOldestDate();
        inclusive = params.getInclusive();
        // The -1 field default is always overwritten here; dayLimit is omitted below only when the
        // load params return -1.
        dayLimit = params.getDayLimit();
        datesCheckValue = params.getMomentsDatesCheckValue();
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
        LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
        // Each string is sent only when non-empty, so null and "" both leave the key out.
        if (!TextUtils.isEmpty(newestDate)) {
            dataMap.put("newestDate", newestDate);
        }
        if (!TextUtils.isEmpty(oldestDate)) {
            dataMap.put("oldestDate", oldestDate);
        }
        if (!TextUtils.isEmpty(inclusive)) {
            dataMap.put("inclusive", inclusive);
        }
        if (dayLimit != -1) {
            dataMap.put("dayLimit", String.valueOf(dayLimit));
        }

        if (!TextUtils.isEmpty(datesCheckValue)) {
            dataMap.put("datesCheckValue", datesCheckValue);
        }

        // version is always sent, last in the query since the LinkedHashMap keeps insertion order.
        dataMap.put("version", "2");
        queryParams = encodeParams(dataMap);
    }
    
    @Override
    public RequestType getRequestType() {
        return ApiRequest.RequestType.DisplayableDataRequest;
    }
    
    /**
     * Created on first call and reused afterwards.
     */
    public MomentDateItemResponse getMomentsSummaryDetailsResponse() {
        if (mResponse == null) {
            mResponse = new MomentDateItemResponse();
        }
        return (MomentDateItemResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
