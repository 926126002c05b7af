/*
 * Describes a GET that asks the device to reboot, with a fixed JSON-format path and a plain
 * ApiResponse as its result. Its priority depends on whether the device is reachable over LAN or
 * WAN.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(
		path = "reboot"
)
public class RebootRequest extends ApiRequest {

	@Override
	public BaseResponse getResponse() {
		return retryIfAllowed();
	}
	
	@Override
	public String getPath() {
		// The suffix is fixed, including format=json, and is appended to path() instead of
		// buildUrlPath().
		return path() + "/reboot.psp?format=json";
	}

	@Override
	public int getPriority() {
		// Returns 7 when either LAN or WAN access is available and 1 otherwise.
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
	 * Lazily creates one ApiResponse and returns the same instance on later calls.
	 */
	public ApiResponse retryIfAllowed() {
		if (mResponse == null) {
			mResponse = new ApiResponse();
		}

		return (ApiResponse)mResponse;
	}

}
