/*
 * Reads Wi-Fi settings from a successful reply's data object. ssid and password are strings, while
 * autoConnect and secure arrive as integers that are turned into booleans.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Server response carrying the Wi-Fi settings.
 */
public class WifiConfigResponse extends ApiResponse {

    private String ssid;
    private String password;
    private boolean autoConnect;
    private boolean secure;

    public String getPassword() {
        return password;
    }

    public boolean getAutoConnect() {
        return autoConnect;
    }

    public boolean getSecure() {
        return secure;
    }

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                if (data.has("ssid")) {
                    ssid = data.getAsJsonPrimitive("ssid").getAsString();

                }

                if (data.has("password")) {
                    password = data.getAsJsonPrimitive("password").getAsString();

                }

                if (data.has("autoConnect")) {
                    // Only the integer 1 means true, so 0 or 2 give false. A missing key leaves
                    // the previous value, which is false on a fresh instance.
                    autoConnect = data.getAsJsonPrimitive("autoConnect").getAsInt() == 1;

                }
                if (data.has("isSecure")) {
                    // The reply key is "isSecure" while the field is secure; the same integer rule
                    // applies.
                    secure = data.getAsJsonPrimitive("isSecure").getAsInt() == 1;

                }
            }
        }
    }
}
