/*
 * Fetches the status of every cloud service the NAS offers with a plain GET and parses it into a
 * CloudServiceListResponse. It is marked as a client utility request, and the response is created
 * on first use.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.CloudServiceListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Retrieves status of all cloud services provided by NAS
 * 
 */
@ApiEndpoint(path = "getCloudsStatus")
public class GetCloudsStatusRequest extends ApiRequest {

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
        return getOrCreateResponse();
    }

    @Override
    public RequestType getRequestType() {
        // Classed as a utility request, not a displayable-data request.
        return RequestType.ClientUtilityRequest;
    }

    public CloudServiceListResponse getOrCreateResponse() {
        // Created on first access and reused, so repeated getResponse calls share the parsed list.
        if (mResponse == null) {
            mResponse = new CloudServiceListResponse();
        }
        return (CloudServiceListResponse) mResponse;
    }
}
