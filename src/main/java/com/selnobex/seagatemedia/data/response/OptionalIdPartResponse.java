/*
 * Reads the optID value from a successful reply's data object into optId, as a string even when
 * the server sends a number.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Optional Id response.
 */
public class OptionalIdPartResponse extends ApiResponse {

    /**
     * Remains the empty string when the reply fails, carries no data object or has no optID key.
     */
    private String optId = "";

    public String getOptId() {
        return optId;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            JsonObject dataObj = getData(response);
            if (dataObj != null) {
                if (dataObj.has("optID")) {
                    optId = dataObj.getAsJsonPrimitive("optID").getAsString();
                }
            }

        }
    }
}
