/*
 * Sends a GET that renames the NAS SSID through a single query parameter and collects the result
 * in a plain ApiResponse created on first use.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * Changes SSID of the NAS
 * 
 */
@ApiEndpoint(path = "changeSSID")
public class ChangeSsidRequest extends ApiRequest {
    private String ssid;

    /**
     * A null ssid sends no parameter at all, while an empty string is still sent as an empty
     * value.
     */
    public ChangeSsidRequest(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> parameters = new TreeMap<String, String>();

        if (this.ssid != null) {
            parameters.put("ssid", this.ssid);
        }
        // The encoded map is stored in queryParams, which the base class appends to the request
        // URL.
        queryParams = encodeParams(parameters);
    }

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    public ApiResponse getOrCreateResponse() {
        // Created once and reused by later getResponse calls.
        if (this.mResponse == null) {
            this.mResponse = new ApiResponse();
        }

        return (ApiResponse) this.mResponse;
    }

}
