package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.MomentDateSummaryResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Requests the moments summary.
 * 
 */
@ApiEndpoint(path = "getMomentsSummary")
public class MomentsSummaryRequest extends ApiRequest {

    /**
     * This request adds no query parameters of its own; the endpoint path alone selects it.
     */
    @Override
    public BaseResponse getResponse() {
        return getMomentsSummaryResponse();
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // Priority 10 when the device is reachable over LAN or WAN, 4 otherwise.
        return isLanAccessible() || isWanAccessible() ? 10 : 4;
    }

    @Override
    public RequestType getRequestType() {
        return ApiRequest.RequestType.DisplayableDataRequest;
    }

    /**
     * Created on first call and reused afterwards.
     */
    public MomentDateSummaryResponse getMomentsSummaryResponse() {
        if (mResponse == null) {
            mResponse = new MomentDateSummaryResponse();
        }
        return (MomentDateSummaryResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
