/*
 * Pulls a "password" string out of a successful reply's "data" object and returns it through
 * getPassword.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class PasswordDataResponse extends ApiResponse {
    private String password;

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess() && json.has("data")) {
            // The data object is read straight from json rather than through getData. A missing
            // "password" key leaves password null.
            JsonObject data = json.getAsJsonObject("data");
            if (data.has("password")) {
                password = data.getAsJsonPrimitive("password").getAsString();
            }
        }
    }

    public String getPassword() {
        return password;
    }
}
