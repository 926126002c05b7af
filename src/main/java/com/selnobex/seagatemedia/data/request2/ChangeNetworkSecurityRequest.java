/*
 * Sends a GET that sets the NAS network security to a PowerState value, passed as a single query
 * parameter, and collects the result in a plain ApiResponse created on first use.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.businesscommon.types.PowerState;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * Changes networks security of the NAS
 * 
 */
@ApiEndpoint(path = "changeNetworkSecurity")
public class ChangeNetworkSecurityRequest extends ApiRequest {

    /**
     * May be null; in that case no security parameter is sent and the request carries no query
     * parameters.
     */
    private PowerState security;

    public ChangeNetworkSecurityRequest(PowerState securityState) {
        security = securityState;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> parameters = new TreeMap<String, String>();

        if (this.security != null) {
            // Sends the numeric value from PowerState.getValue, not the enum name.
            parameters.put("security", String.valueOf(security.getValue()));
        }
        // The encoded result is stored in queryParams, which the base class adds to the request
        // when it executes.
        queryParams = encodeParams(parameters);
    }

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    public ApiResponse getOrCreateResponse() {
        // Created once and reused by later getResponse calls.
        if (this.mResponse == null) {
            this.mResponse = new ApiResponse();
        }

        return (ApiResponse) this.mResponse;
    }

}
