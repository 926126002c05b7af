package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.WifiSsidResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * The name of the drive's own Wi-Fi network.
 */
@ApiEndpoint(path = "getSSID")
public class ServerConfigRequest extends ApiRequest {

    public ServerConfigRequest() {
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
            mResponse = new WifiSsidResponse();
        }
        return mResponse;
    }
}
