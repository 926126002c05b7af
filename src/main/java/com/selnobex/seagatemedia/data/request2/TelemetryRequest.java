/*
 * Fetches telemetry with a plain GET classed as a ClientUtilityRequest. It sets no query
 * parameters or priority of its own, so those come from ApiRequest. The result is a single
 * TelemetryResponse created on first access.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.TelemetryResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "getTelemetry")
public class TelemetryRequest extends ApiRequest {

    public TelemetryRequest() {
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    /**
     * Repeated calls return the same lazily created instance.
     */
    public TelemetryResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new TelemetryResponse();
        }
        return (TelemetryResponse) mResponse;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ClientUtilityRequest;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

}
