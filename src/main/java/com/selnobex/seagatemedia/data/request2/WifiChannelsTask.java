package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.ChannelResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * The Wi-Fi channel of the drive.
 */
@ApiEndpoint(path = "getChannel")
public class WifiChannelsTask extends ApiRequest {

    public WifiChannelsTask() {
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
            mResponse = new ChannelResponse();
        }
        return mResponse;
    }
}
