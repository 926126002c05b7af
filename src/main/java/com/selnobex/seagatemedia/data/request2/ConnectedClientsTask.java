package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.SmsClientResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * The clients connected to the drive.
 */
@ApiEndpoint(path = "getConnectedClients")
public class ConnectedClientsTask extends ApiRequest {

    public ConnectedClientsTask() {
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
            mResponse = new SmsClientResponse();
        }
        return mResponse;
    }
}
