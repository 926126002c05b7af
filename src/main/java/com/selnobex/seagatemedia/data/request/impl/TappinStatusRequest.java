package com.selnobex.seagatemedia.data.request.impl;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Pings the media server through the remote-access relay, at the given address or the connected one.
 */
@ApiEndpoint(path = "serviceStatus")
public class TappinStatusRequest extends ApiRequest {

    private final String url;

    public TappinStatusRequest(String url) {
        this.url = url;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return (url != null ? url : getBaseUrl()) + buildUrlPath();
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
