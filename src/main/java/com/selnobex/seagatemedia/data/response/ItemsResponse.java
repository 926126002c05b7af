/*
 * Reads ServiceVersion entries from the items member of a successful reply's data object with
 * Gson, replacing the stored array. getItems exposes that array as a list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.businesscommon.model.ServiceVersion;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.Arrays;
import java.util.List;

public class ItemsResponse extends ApiResponse {
    /**
     * Starts empty, so getItems returns an empty list before parsing, or when the reply fails or
     * lacks items.
     */
    private ServiceVersion[] items = new ServiceVersion[0];

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            JsonObject data = getData(response);
            if (data != null && data.has("items")) {
                JsonArray items = data.getAsJsonArray("items");
                if (items != null) {
                    Gson gson = new Gson();

                    this.items = gson.fromJson(items, ServiceVersion[].class);
                }
            }
        }
    }

    public List<ServiceVersion> getItems() {
        // A fixed-size view backed by the array, so add and remove throw.
        return Arrays.asList(items);
    }
}
