/*
 * Extends OptIdFetchResponse but declares its own optId, so there are two copies:
 * super.parseResponse fills the parent's copy, then this method reads the same "optID" key into
 * this class's copy, which getOptId returns.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class OptIdResponse extends OptIdFetchResponse {

    private String optId = "";

    public String getOptId() {
        return optId;
    }

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            JsonObject dataObject = getData(responseObject);

            if (dataObject != null) {

                if (dataObject.has("optID")) {
                    optId = dataObject.getAsJsonPrimitive("optID").getAsString();
                }
            }
        }
    }
}
