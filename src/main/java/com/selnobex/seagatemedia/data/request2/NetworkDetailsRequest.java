package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.WifiConfigResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for details of one network, identified by ssid. No getPriority override, so the inherited
 * priority applies.
 */
@ApiEndpoint(path="getNetworkDetails")
public class NetworkDetailsRequest extends ApiRequest {

    private String ssid;

    @Override
    public BaseResponse getResponse() {
        return getNetworkDetailsResponse();
    }
    
    public NetworkDetailsRequest(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> dataMap = new LinkedHashMap<String, String>();
        // ssid is put as given; the constructor does not check it for null.
        dataMap.put("ssid", ssid);

        queryParams = encodeParams(dataMap);
    }
    
    public WifiConfigResponse getNetworkDetailsResponse() {
        if (mResponse == null) {
            // setSilent(true) is applied once, when the response is first created.
            mResponse = new WifiConfigResponse();
            ((WifiConfigResponse) mResponse).setSilent(true);
        }
        return (WifiConfigResponse) mResponse;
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
