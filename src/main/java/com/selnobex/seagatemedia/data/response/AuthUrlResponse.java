/*
 * Pulls the "auth_url" string out of a successful reply's data object. authUrl stays null if the
 * call failed, there is no data object, or the key is absent.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Container for authorization URL response
 */

public class AuthUrlResponse extends ApiResponse {
    private String authUrl;

    public String getAuthUrl() {
        return authUrl;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            JsonObject resJo = getData(response);
            if (resJo != null) {
                if (resJo.has("auth_url")) {
                    authUrl = resJo.get("auth_url").getAsString();
                }
            }
        }
    }
}
