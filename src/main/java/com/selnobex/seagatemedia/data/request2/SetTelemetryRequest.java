/*
 * Turns telemetry on or off with a GET whose query carries one flag. The constructor stores the
 * choice, onBeforeExecute encodes it, and the reply is read into an ApiResponse that is created
 * lazily.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "setTelemetry")
public class SetTelemetryRequest extends ApiRequest {

    /**
     * Fixed at construction and read only by onBeforeExecute.
     */
    private boolean telemetryEnabled;

    public SetTelemetryRequest(boolean telemetryEnabled) {
        this.telemetryEnabled = telemetryEnabled;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public ApiResponse retryIfAllowed() {

        // Built on the first call and reused afterwards.
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }

        return (ApiResponse) mResponse;
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new TreeMap<>();
        // The parameter is named setTelemetry, like the endpoint. true is sent as setTelemetry=1
        // and false as setTelemetry=0.
        params.put("setTelemetry", telemetryEnabled ? "1" : "0");
        queryParams = encodeParams(params);
    }
}
