/*
 * Stores the "optID" string from the data of a successful reply for getOptId, which returns an
 * empty string when nothing was read.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class OptIdValueResponse extends ApiResponse {

    private String optId = "";

    public String getOptId() {
        return optId;
    }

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
