/*
 * Describes a GET that registers this client under a given name. The name is sent as the only
 * query parameter, and the request is typed as a client utility request.
 */
package com.selnobex.seagatemedia.data.request2;

import java.util.LinkedHashMap;
import java.util.Map;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(
        path = "registerClient"
)
public class RegisterClientRequest extends ApiRequest {
	private String clientName;
	
	/**
	 * Stores the name for onBeforeExecute.
	 */
	public RegisterClientRequest(String clientName) {
		this.clientName = clientName;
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
    public void onBeforeExecute() {
		// Builds a single name parameter from the stored client name and encodes it into
		// queryParams.
		Map<String, String> fieldToValues = new LinkedHashMap<String, String>();
		fieldToValues.put("name", clientName);
		this.queryParams = encodeParams(fieldToValues);
    }

    /**
     * Marks this as ClientUtilityRequest rather than the base class's default type.
     */
    @Override
    public RequestType getRequestType() {
        return RequestType.ClientUtilityRequest;
    }

	@Override
	public String getHttpMethod() {
		return "GET";
	}

	/**
	 * Lazily creates one ApiResponse and reuses it afterwards.
	 */
	public ApiResponse retryIfAllowed() {
		if (mResponse == null) {
			mResponse = new ApiResponse();
		}
		
		return (ApiResponse)mResponse;
	}
}
