/*
 * Sends Wi-Fi network details (SSID, optional password, and auto-connect and secure flags) to the
 * setNetworkDetails endpoint as GET query parameters. The constructor stores the values, and
 * onBeforeExecute encodes them in a fixed order. The reply is read into a WifiCredentialsResponse
 * created silent on first access.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.WifiCredentialsResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "setNetworkDetails")
public class SetNetworkDetailsRequest extends ApiRequest {

    private String ssid;
    /**
     * A null password omits the parameter, while an empty string is still sent as password=.
     */
    private String password;
    private boolean autoConnect;
    private boolean secure;

    public SetNetworkDetailsRequest(String ssid, String password, boolean autoConnect,
            boolean secure) {
        super();

        this.ssid = ssid;
        this.password = password;
        this.autoConnect = autoConnect;
        this.secure = secure;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    protected boolean isLogBody() {
        return true;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    /**
     * Created once with the silent flag set, then returned on every later call.
     */
    public WifiCredentialsResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new WifiCredentialsResponse();
            ((WifiCredentialsResponse) mResponse).setSilent(true);
        }

        return (WifiCredentialsResponse) mResponse;
    }

    @Override
    public void onBeforeExecute() {
        // LinkedHashMap keeps the order ssid, password, autoConnect, secure.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("ssid", ssid);
        if (password != null) {
            params.put("password", password);
        }
        // Booleans become "1" or "0". For example, ssid "Home", a null password, autoConnect true
        // and secure false give ssid, autoConnect=1 and secure=0.
        params.put("autoConnect", autoConnect ? "1" : "0");
        params.put("secure", secure ? "1" : "0");
        queryParams = encodeParams(params);
    }
}
