/*
 * Describes a GET that rebuilds the device database. The constructor reads a per-class setting
 * from the app state through the ServiceLocator's BusinessManager, and onBeforeExecute uses it to
 * decide whether to add a version parameter. Results go into a lazily created ApiResponse.
 */
package com.selnobex.seagatemedia.data.request2;

import java.util.Map;
import java.util.TreeMap;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.ServiceLocator;

@ApiEndpoint(
		path = "rebuildDatabase"
)
public class RebuildDatabaseRequest extends ApiRequest {
	
	/**
	 * Read once in the constructor from the app state setting keyed by this class.
	 */
	private float apiVersion;
	
	public RebuildDatabaseRequest() {
		BusinessManager manager = ServiceLocator.get(BusinessManager.class);
		apiVersion = manager.appState.getSettingFor(this.getClass());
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
	public String getHttpMethod() {
		return "GET";
	}

	@Override
	public int getPriority() {
		// Returns 7 when LAN or WAN access exists, else 1.
		if (isLanAccessible() || isWanAccessible()) {
			return 7;
		} 
		else {
			return 1;
		}
	}
	
	public ApiResponse retryIfAllowed() {
		if (mResponse == null) {
			mResponse = new ApiResponse();
		}
		return (ApiResponse)mResponse;
	}
	
	@Override
	public void onBeforeExecute() {
		// Only versions of 2.0 or more send version=2; for example 1.5 leaves queryParams
		// untouched, while 2.0 or 3.1 both send "2".
		if(apiVersion >= 2.0) {
			Map<String, String> fieldToValues = new TreeMap<String, String>();
			fieldToValues.put("version", "2");
			this.queryParams = encodeParams(fieldToValues);
		}
	}

}
