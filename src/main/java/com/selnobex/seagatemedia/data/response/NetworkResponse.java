/*
 * Reads the "network" string from the "data" member of a successful reply, fetching that member
 * directly rather than through getData.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Response containing the network
 */
public class NetworkResponse extends ApiResponse {

    private String network;

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            if (response.has("data")) {
                JsonObject jsObj = response.getAsJsonObject("data");
                if (jsObj.has("network")) {
                    // Assigned only when present; otherwise network stays null.
                    network = jsObj.get("network").getAsString();
                }
            }
        }
    }

    public String getNetwork() {
        return network;
    }
}
