/*
 * Queries the serviceStatus endpoint with a GET, reports itself as a client utility request, and
 * reads the reply into a plain ApiResponse. getPath uses prefix when it is set and the base URL
 * otherwise.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "serviceStatus")
public class ClientServiceStatusRequest extends ApiRequest {

    /**
     * When null, getPath falls back to getBaseUrl(); when set, it replaces the base URL in front
     * of buildUrlPath().
     */
    private String prefix;

    @Override
    public String getPath() {
        return (prefix != null ? prefix : getBaseUrl()) + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // Priority is 1 without LAN or WAN reachability, and 7 with either.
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
        return RequestType.ClientUtilityRequest;
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public ApiResponse retryIfAllowed() {
        // Lazily created and then reused. It is not marked silent here.
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }

        return (ApiResponse) mResponse;
    }

}
