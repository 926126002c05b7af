/*
 * Calls the serviceStatus endpoint with a GET marked as a mandatory request and reads the reply
 * into an InfoStatusDetailResponse. The URL starts with prefix when it is set and with the base
 * URL otherwise. Priority follows LAN/WAN reachability.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.InfoStatusDetailResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "serviceStatus")
public class ServiceStatusRequest3 extends ApiRequest {

    /**
     * When null, getPath uses getBaseUrl() in front of buildUrlPath().
     */
    private String prefix;

    @Override
    public String getPath() {
        return (prefix != null ? prefix : getBaseUrl()) + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // 1 when neither LAN nor WAN is reachable, else 7.
        if (!isLanAccessible() && !isWanAccessible()) {
            return 1;
        } else {
            return 7;
        }
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.MandatoryRequest;
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public InfoStatusDetailResponse retryIfAllowed() {
        // Created lazily on first access and reused. It is not set silent.
        if (mResponse == null) {
            mResponse = new InfoStatusDetailResponse();
        }

        return (InfoStatusDetailResponse) mResponse;
    }
}
