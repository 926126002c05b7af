package com.selnobex.seagatemedia.data.request2;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.MomentDetailsResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Moment details request
 * 
 */
@ApiEndpoint(path="getMomentDetails")
public class MomentDetailsRequest extends ApiRequest {

    /**
     * Optional values below are left out of the query when empty, null or out of range.
     */
    private String date;
    private String datesCheckValue;
    private int offset;
    private int count;

    @Override
    public BaseResponse getResponse() {
        return getMomentDetailsResponse();
    }

    /**
     * This constructor is used to make a request to fetch moments details
     */
    public MomentDetailsRequest(LoadParams params, int offset, int count) {
        date = params.getDate();
        datesCheckValue = params.getMomentsDatesCheckValue();
        this.offset = offset;
        this.count = count;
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
        Map<String, String> dataMap = new LinkedHashMap<String, String>();

        if (!TextUtils.isEmpty(date)) {
            dataMap.put("date", date);
        }

        // An offset of 0 is still sent; only a negative offset drops the key. count, by contrast,
        // is sent only when positive, so 0 omits it.
        if (offset >= 0) {
            dataMap.put("offset", String.valueOf(offset));
        }

        if (count > 0) {
            dataMap.put("count", String.valueOf(count));
        }

        if (!TextUtils.isEmpty(datesCheckValue)) {
            dataMap.put("datesCheckValue", datesCheckValue);
        }

        // version is always sent, after any optional keys, because the LinkedHashMap keeps
        // insertion order.
        dataMap.put("version", "2");
        queryParams = encodeParams(dataMap);
    }

    @Override
    public RequestType getRequestType() {
        return ApiRequest.RequestType.DisplayableDataRequest;
    }

    public MomentDetailsResponse getMomentDetailsResponse() {
        if (mResponse == null) {
            mResponse = new MomentDetailsResponse();
        }
        return (MomentDetailsResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
