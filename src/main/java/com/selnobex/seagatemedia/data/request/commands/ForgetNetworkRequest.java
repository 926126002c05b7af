package com.selnobex.seagatemedia.data.request.commands;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the drive forget a saved network.
 */
@ApiEndpoint(path = "forget-network")
public class ForgetNetworkRequest extends ApiRequest {

    private final String ssid;

    public ForgetNetworkRequest(String ssid) {
        this.ssid = ssid;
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
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ssid", ssid);
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return mResponse;
    }
}
