package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.ApStatusResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Whether the drive is its own access point or joined to a network, and the state of a switch.
 */
@ApiEndpoint(path = "isAP")
public class IsApRequest extends ApiRequest {

    public IsApRequest() {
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
            mResponse = new ApStatusResponse();
        }
        return mResponse;
    }
}
