package com.selnobex.seagatemedia.data.request.calls;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.NetworkResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * The network the drive is joined to.
 */
@ApiEndpoint(path = "getConnectedNetwork")
public class NetworkRequest extends ApiRequest {

    public NetworkRequest() {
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
            mResponse = new NetworkResponse();
        }
        return mResponse;
    }
}
