/*
 * Sends a GET that changes the NAS password and, optionally, the security type, both as query
 * parameters. The response is created on first use and marked to expect connection loss, so a
 * dropped connection after the change can be handled.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * Changes password on the NAS
 * 
 */
@ApiEndpoint(path = "changepwd")
public class ChangePasswordRequest extends ApiRequest {

    private String password;
    private SecurityType securityType;

    /**
     * Either argument may be null; a null argument's parameter is left out of the query.
     */
    public ChangePasswordRequest(String password, SecurityType securityType) {
        this.password = password;
        this.securityType = securityType;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    protected boolean isLogBody() {
        return true;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> parameters = new TreeMap<String, String>();

        if (this.password != null) {
            parameters.put("password", this.password);
        }

        if (this.securityType != null) {
            // Maps each enum constant to the string the device expects. For example,
            // WPA2_PSK_AES_TKIP becomes "wpa+2-psk" and SHARED_WEP becomes "wep". The TreeMap puts
            // password before security.
            switch (securityType) {
            case WPA2_PSK_AES:
                parameters.put("security", "wpa2-psk");
                break;
            case WPA2_PSK_AES_TKIP:
                parameters.put("security", "wpa+2-psk");
                break;
            case SHARED_WEP:
                parameters.put("security", "wep");
                break;
            }
        }
        queryParams = encodeParams(parameters);
    }

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    public ApiResponse getOrCreateResponse() {
        if (this.mResponse == null) {
            this.mResponse = new ApiResponse();
            ((ApiResponse) mResponse).setConnectionLossExpected(true);
        }

        return (ApiResponse) this.mResponse;
    }

    /**
     * The switch above handles all three constants, so any non-null value adds a security
     * parameter.
     */
    public enum SecurityType {
        WPA2_PSK_AES_TKIP, WPA2_PSK_AES, SHARED_WEP
    }

}
