/*
 * Keeps the whole reply object as JSON text, not just its data, when the reply succeeded;
 * otherwise rawJson stays null.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class RawJsonResponse extends ApiResponse {

    private String rawJson;

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            rawJson = responseObject.toString();
        }
    }
}
