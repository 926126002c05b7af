package com.selnobex.seagatemedia.data.request.commands;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Leaves the joined network: the drive becomes its own access point again.
 */
@ApiEndpoint(path = "switch-to-ap")
public class DisconnectWifiRequest extends ApiRequest {

    public DisconnectWifiRequest() {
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
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return mResponse;
    }
}
