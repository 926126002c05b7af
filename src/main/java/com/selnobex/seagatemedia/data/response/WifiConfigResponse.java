package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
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
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            ac data = getData(json);
            if (data != null) {
                if (data.a("ssid")) {
                    ssid = data.c("ssid").c();

                }

                // Each setting is read only under its own guard; otherwise the field keeps its
                // prior value, initially null or false.
                if (data.a("password")) {
                    password = data.c("password").c();

                }

                if (data.a("autoConnect")) {
                    // Only the value 1 means true; 0, 2 or any other number gives false.
                    autoConnect = data.c("autoConnect").i() == 1;

                }
                if (data.a("isSecure")) {
                    secure = data.c("isSecure").i() == 1;

                }
            }
        }
    }
}
