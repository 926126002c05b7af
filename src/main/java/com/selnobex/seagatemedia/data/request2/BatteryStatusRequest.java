/*
 * Fetches the NAS battery status with a plain GET and parses it into a BatteryStatusResponse. The
 * request is marked as a client utility request, and the response is created on first use and then
 * reused.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.BatteryStatusResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Retrieves NAS battery status
 * 
 */
@ApiEndpoint(path = "batteryStatus")
public class BatteryStatusRequest extends ApiRequest {

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    @Override
    public RequestType getRequestType() {
        // Classed as a utility request, unlike BaseFilterRequest's displayable-data type.
        return RequestType.ClientUtilityRequest;
    }

    public BatteryStatusResponse getOrCreateResponse() {
        // Created on first access and reused afterwards, so callers and the parser share the same
        // instance.
        if (mResponse == null) {
            mResponse = new BatteryStatusResponse();
        }
        return (BatteryStatusResponse) mResponse;
    }

}
