package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.ServiceStatusResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Storage state of the drive with the Samba and miniDLNA service switches.
 */
@ApiEndpoint(path = "getStorageStatus")
public class BatteryFeature extends ApiRequest {

    public BatteryFeature() {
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
            mResponse = new ServiceStatusResponse();
        }
        return mResponse;
    }
}
