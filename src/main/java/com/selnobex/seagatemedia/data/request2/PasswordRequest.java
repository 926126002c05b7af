package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.PasswordDataResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * Asks for password data for the network identified by ssid.
 */
@ApiEndpoint(path="get-password")
public class PasswordRequest extends ApiRequest {

    private String ssid;

    @Override
    public BaseResponse getResponse() {
        return getPasswordResponse();
    }
    
    public PasswordRequest(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        // TreeMap sorts keys, though with a single key the order has no effect.
        Map<String, String> dataMap = new TreeMap<String, String>();
        dataMap.put("ssid", ssid);

        queryParams = encodeParams(dataMap);
    }

    public PasswordDataResponse getPasswordResponse() {
        if (mResponse == null) {
            // Marked silent once, when first created.
            mResponse = new PasswordDataResponse();
            ((PasswordDataResponse) mResponse).setSilent(true);
        }
        return (PasswordDataResponse) mResponse;
    }

    @Override
    protected boolean isLogBody() {
        return true;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
