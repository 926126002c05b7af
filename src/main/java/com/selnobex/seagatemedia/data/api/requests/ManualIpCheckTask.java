package com.selnobex.seagatemedia.data.api.requests;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.WifiSsidResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

/**
 * Checks that an address typed by the user is a drive: its Wi-Fi name is asked at that address.
 */
@ApiEndpoint(path = "getSSID")
public class ManualIpCheckTask extends ApiRequest {

    private final UPnPDevice device;

    public ManualIpCheckTask(UPnPDevice device) {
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
            mResponse = new WifiSsidResponse(device);
        }
        return mResponse;
    }
}
