/*
 * Reads the "ssid" string from the "data" member of a successful reply. It also holds an optional
 * UPnPDevice passed at construction, which getListener returns unchanged and parsing never
 * touches.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

/**
 * Response containing the SSID
 */
public class WifiSsidResponse extends ApiResponse {

    /**
     * Null when the no-argument constructor is used.
     */
    private UPnPDevice listener;
    private String ssid;

    public WifiSsidResponse() {
        super();
    }

    public WifiSsidResponse(UPnPDevice listener) {
        super();

        this.listener = listener;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            if (response.has("data")) {
                JsonObject jsObj = response.getAsJsonObject("data");
                if (jsObj.has("ssid")) {
                    // Assigned only when present; otherwise ssid stays null.
                    ssid = jsObj.get("ssid").getAsString();
                }

            }
        }
    }

    public String getSsid() {
        return ssid;
    }

    public UPnPDevice getListener() {
        return listener;
    }
}
