/*
 * Decodes the filter values in a successful reply into the inherited paged list of
 * ServerFilterItem beans.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterItem;

import java.util.Arrays;
import java.util.List;

/**
 * Server response for ServerFilterItem class.
 */
public class ServerFilterItemResponse extends PagedListResponse<ServerFilterItem> {
    private ServerFilterCategory category;

    /**
     * The category argument is stored as given, without a null check.
     */
    public ServerFilterItemResponse(ServerFilterCategory category) {
        this.category = category;
    }

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                // "count" and "items" are each read only under their own data.has(...) guard; items
                // is appended to and never cleared.
                if (data.has("count")) {
                    count = data.getAsJsonPrimitive("count").getAsInt();
                }
                if (data.has("items")) {
                    items.addAll(toItemList(data.getAsJsonArray("items")));
                }
            }
        }

    }

    private List<ServerFilterItem> toItemList(JsonArray jsonArray) {
        ServerFilterItem[] array = {};
        if (jsonArray != null) {
            // Gson maps each element to a ServerFilterItem. A null array keeps the empty
            // initializer, so addAll then adds nothing.
            array = new Gson().fromJson(jsonArray, ServerFilterItem[].class);
        }
        return Arrays.asList(array);
    }

}
