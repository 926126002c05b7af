package com.selnobex.seagatemedia.data.request.impl;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Pings the media server of a device at its address.
 */
@ApiEndpoint(path = "serviceStatus")
public class HostStatusRequest extends ApiRequest {

    private final String url;

    public HostStatusRequest(String url) {
        this.url = url;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return url + buildUrlPath();
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return mResponse;
    }
}
