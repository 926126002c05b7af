/*
 * Describes a GET for the scanner's status, parsed into a StageProgressResponse. The path is the
 * endpoint path plus buildUrlPath, and the request is typed as a client utility request whose
 * priority depends on LAN or WAN reachability.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.StageProgressResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(
		path = "scannerStatus"
)
public class ScannerStatusRequest extends ApiRequest {
	
	public ScannerStatusRequest() {

	}
	
	@Override
	public BaseResponse getResponse() {
		return retryIfAllowed();
	}

	@Override
    public String getPath() {
        return path() + buildUrlPath();
    }
	
	@Override
	public int getPriority() {
		// Returns 7 when LAN or WAN access exists, otherwise 1.
		if (isLanAccessible() || isWanAccessible()) {
			return 7;
		} 
		else {
			return 1;
		}
	}

	@Override
	public String getHttpMethod() {
		return "GET";
	}
	
	/**
	 * Lazily creates one StageProgressResponse and returns it on every later call.
	 */
	public StageProgressResponse retryIfAllowed() {
		if (mResponse == null) {
			mResponse = new StageProgressResponse();
		}
		return (StageProgressResponse)mResponse;
	}

	/**
	 * Classifies this status poll as ClientUtilityRequest instead of the base type.
	 */
	@Override
	public RequestType getRequestType() {
		return RequestType.ClientUtilityRequest;
	}
}
