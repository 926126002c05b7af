/*
 * Sends a GET to a fixed shutdown path under the base URL and reads the reply into a lazily
 * created ApiResponse. Priority depends on whether LAN or WAN is reachable.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "shutdown")
public class ShutdownRequest extends ApiRequest {

    @Override
    public String getPath() {
        // The path is hard-coded rather than built by buildUrlPath, and it always requests JSON. A
        // base of X gives X/shutdown.psp?format=json.
        return getBaseUrl() + "/shutdown.psp?format=json";
    }

    @Override
    public int getPriority() {
        // 1 when neither LAN nor WAN is reachable, 7 otherwise.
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
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public ApiResponse retryIfAllowed() {
        // Created on first access and reused.
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }

        return (ApiResponse) mResponse;
    }
}
