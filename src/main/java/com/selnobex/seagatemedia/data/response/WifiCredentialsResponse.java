/*
 * Reads a Wi-Fi network name, a password and two flags from the data object of a successful reply;
 * every key is optional and leaves its field unchanged when absent.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class WifiCredentialsResponse extends ApiResponse {

    private String ssid;
    private String password;
    private boolean autoConnect;
    private boolean isSecure;

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            JsonObject data = getData(responseObject);
            if (data != null) {

                if (data.has("ssid")) {
                    ssid = data.getAsJsonPrimitive("ssid").getAsString();
                }
                if (data.has("password")) {
                    password = data.getAsJsonPrimitive("password").getAsString();
                }
                if (data.has("autoConnect")) {
                    // Only exactly 1 gives true; 0, 2 or any other number gives false, and the
                    // same rule applies to isSecure.
                    autoConnect = data.getAsJsonPrimitive("autoConnect").getAsInt() == 1;
                }
                if (data.has("isSecure")) {
                    isSecure = data.getAsJsonPrimitive("isSecure").getAsInt() == 1;
                }
            }
        }
    }
}
