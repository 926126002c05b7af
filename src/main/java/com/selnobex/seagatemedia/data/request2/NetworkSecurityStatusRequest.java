/*
 * Describes a GET to the networkSecurityStatus endpoint whose result goes into a
 * SecurityStatusResponse. The path is the endpoint path plus buildUrlPath with no query, and the
 * response body is marked for logging.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.SecurityStatusResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(
        path = "networkSecurityStatus"
)
public class NetworkSecurityStatusRequest extends ApiRequest {
	
	@Override
	public BaseResponse getResponse() {
		return retryIfAllowed();
	}

	public NetworkSecurityStatusRequest() {

	}
	
	@Override
	public String getPath() {
		return path() + buildUrlPath();
	}

	/**
	 * Creates the response once and marks it silent only at creation, so later calls return the
	 * same configured object.
	 */
	public SecurityStatusResponse retryIfAllowed() {
		if (mResponse == null) {
			mResponse = new SecurityStatusResponse();
			((SecurityStatusResponse)mResponse).setSilent(true);
		}
		return (SecurityStatusResponse)mResponse;
	}

	/**
	 * Returning true asks the base class to log the response body for this request.
	 */
	@Override
	protected boolean isLogBody() {
		return true;
	}
	
	@Override
	public String getHttpMethod() {
		return "GET";
	}
}
