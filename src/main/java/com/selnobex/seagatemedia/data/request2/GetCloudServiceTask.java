package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.CloudLinkResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Whether a cloud account is linked to the drive, and which.
 */
@ApiEndpoint(path = "getCloudService")
public class GetCloudServiceTask extends ApiRequest {

    public GetCloudServiceTask() {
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
            mResponse = new CloudLinkResponse();
        }
        return mResponse;
    }
}
