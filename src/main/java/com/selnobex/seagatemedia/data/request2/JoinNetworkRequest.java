package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.businesscommon.types.SecurityType;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Joins the drive to a Wi-Fi network.
 */
@ApiEndpoint(path = "join-network")
public class JoinNetworkRequest extends ApiRequest {

    private final String ssid;
    private final String password;
    private final SecurityType security;
    private final boolean secure;
    private final boolean autoConnect;

    public JoinNetworkRequest(String ssid, String password, SecurityType security, boolean secure, boolean autoConnect) {
        this.ssid = ssid;
        this.password = password;
        this.security = security;
        this.secure = secure;
        this.autoConnect = autoConnect;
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
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ssid", ssid);
        if (password != null) {
            params.put("password", password);
        }
        if (security != null) {
            params.put("encryption", security.name());
        }
        params.put("secure", secure ? "1" : "0");
        params.put("autoConnect", autoConnect ? "1" : "0");
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return mResponse;
    }
}
