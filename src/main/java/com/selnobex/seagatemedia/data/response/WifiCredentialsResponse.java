package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * ssid and password stay null unless set. The two flags are true only for exactly 1, so 2 or -1
 * give false.
 */
public class WifiCredentialsResponse extends ApiResponse {

    private String ssid;
    private String password;
    private boolean autoConnect;
    private boolean isSecure;

    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            ac data = getData(responseObject);
            if (data != null) {

                if (data.a("ssid")) {
                    ssid = data.c("ssid").c();
                }
                if (data.a("password")) {
                    password = data.c("password").c();
                }
                if (data.a("autoConnect")) {
                    autoConnect = data.c("autoConnect").i() == 1;
                }
                if (data.a("isSecure")) {
                    isSecure = data.c("isSecure").i() == 1;
                }
            }
        }
    }
}
