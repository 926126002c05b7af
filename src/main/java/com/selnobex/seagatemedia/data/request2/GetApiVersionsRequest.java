/*
 * Requests the server's API versions with a GET marked as a mandatory request. The reply is read
 * into an ItemsResponse that is created silent on first access. Priority is 1 when no network
 * route is reachable, and 7 otherwise.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.ItemsResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "getAPIVersions")
public class GetApiVersionsRequest extends ApiRequest {

    @Override
    public String getPath() {
        // The path is the base URL followed by buildUrlPath(), with no prefix override.
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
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

    public ItemsResponse retryIfAllowed() {

        // Built on the first call only, so the silent flag is set once and the same object is
        // returned to later callers.
        if (mResponse == null) {
            mResponse = new ItemsResponse();
            ((ItemsResponse) mResponse).setSilent(true);
        }

        return (ItemsResponse) mResponse;
    }
}
