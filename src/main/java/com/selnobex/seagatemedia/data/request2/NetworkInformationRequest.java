package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.NetworkInterfacesResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Takes no query parameters.
 */
@ApiEndpoint(path = "getNetworkInformation")
public class NetworkInformationRequest extends ApiRequest {

    @Override
    public BaseResponse getResponse() {
        return getNetworkInformationResponse();
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }
    
    @Override
    public int getPriority() {
        // Priority 7 when reachable over LAN or WAN, 1 otherwise, below the 10/4 used by the
        // moment and album requests.
        return isLanAccessible() || isWanAccessible() ? 7 : 1;
    }

    public NetworkInterfacesResponse getNetworkInformationResponse() {
        if (mResponse == null) {
            // Marked silent once, when first created.
            mResponse = new NetworkInterfacesResponse();
            ((NetworkInterfacesResponse) mResponse).setSilent(true);
        }
        return (NetworkInterfacesResponse) mResponse;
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
