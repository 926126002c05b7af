/*
 * Requests partition information from the getHDDStat endpoint with a GET that sets no query
 * parameters and reads it into a PartitionInfoResponse. The request is typed as a
 * MandatoryRequest.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.PartitionInfoResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "getHDDStat")
public class HddStatRequest extends ApiRequest {

    @Override
    public BaseResponse getResponse() {
        return (hddStatResponse());
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    };

    @Override
    public int getPriority() {
        // Returns 7 when LAN or WAN is accessible and 1 otherwise, below the 10 and 4 that the
        // browsing requests in this package use.
        return isLanAccessible() || isWanAccessible() ? 7 : 1;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.MandatoryRequest;
    }

    public PartitionInfoResponse hddStatResponse() {
        // Created on first use and reused by getResponse.
        if (mResponse == null) {
            mResponse = new PartitionInfoResponse();
        }
        return (PartitionInfoResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
