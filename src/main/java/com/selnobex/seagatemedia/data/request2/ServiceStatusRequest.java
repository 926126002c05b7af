package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.InfoStatusResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

/**
 * Pings a device at its own address (not the connected one); the reply names the device.
 */
@ApiEndpoint(path = "serviceStatus")
public class ServiceStatusRequest extends ApiRequest {

    private final UPnPDevice device;

    public ServiceStatusRequest(UPnPDevice device) {
        this.device = device;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return device.getUrl() + buildUrlPath();
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new InfoStatusResponse(device);
        }
        return mResponse;
    }
}
