/*
 * Extracts a cloud account link state from the reply's data object, building a CloudService from
 * the isLinked number and the email string.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.CloudService;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Cloud link response.
 */
public class CloudLinkResponse extends ApiResponse {

    private CloudService cloudService;

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        JsonObject dataObj = getData(response);
        if (dataObj != null) {
            // Both keys must be present, otherwise cloudService stays null; isSuccess() is not
            // consulted before reading the data.
            if (dataObj.has("isLinked") && dataObj.has("email")) {
                cloudService = new CloudService(dataObj.getAsJsonPrimitive("isLinked").getAsInt(), dataObj.getAsJsonPrimitive("email").getAsString());
            }

        }

    }

    public CloudService getCloudService() {
        return cloudService;
    }

}
