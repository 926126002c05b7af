/*
 * Reads the integer "security-enabled" from a successful reply's "data" object and maps it to a
 * PowerState; without that key, security stays null.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.businesscommon.types.PowerState;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class SecurityStatusResponse extends ApiResponse {
    private PowerState security;

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess() && responseObject.has("data")) {
            // Reads data directly rather than through getData, after checking that the key is
            // present.
            JsonObject data = responseObject.get("data").getAsJsonObject();
            if (data.has("security-enabled")) {
                security = PowerState.fromValue(data.getAsJsonPrimitive("security-enabled").getAsInt());
            }
        }
    }

    public PowerState getSecurity() {
        return security;
    }
}
