/*
 * Sends a GET to the bounceMe endpoint at a fixed local address rather than the configured base
 * URL, and collects the result in a plain ApiResponse.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Sends a bounceMe request to the device's fixed local address
 * 
 */
@ApiEndpoint(path = "bounceMe")
public class BounceMeRequest extends ApiRequest {
    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        // Ignores getBaseUrl, so this request always targets the same local host whatever device
        // address is configured.
        return "http://172.25.0.1" + buildUrlPath();
    }

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    public ApiResponse getOrCreateResponse() {
        // Created on first access and reused afterwards.
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return (ApiResponse) mResponse;
    }

}
