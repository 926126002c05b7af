package com.selnobex.seagatemedia.data.request.calls;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.CloudSyncStatusResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Whether a cloud sync is running.
 */
@ApiEndpoint(path = "getCloudSyncStatus")
public class CloudSyncStatusRequest extends ApiRequest {

    public CloudSyncStatusRequest() {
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
            mResponse = new CloudSyncStatusResponse();
        }
        return mResponse;
    }
}
