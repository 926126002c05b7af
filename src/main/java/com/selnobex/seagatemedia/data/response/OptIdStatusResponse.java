/*
 * Takes the "optID" value from the data object of a successful reply; without success, data or the
 * key, the field keeps its empty-string default.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class OptIdStatusResponse extends ApiResponse {

    private String optId = "";

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            JsonObject data = getData(responseObject);
            if (data != null) {
                if (data.has("optID")) {
                    optId = data.getAsJsonPrimitive("optID").getAsString();
                }
            }
        }
    }
}
