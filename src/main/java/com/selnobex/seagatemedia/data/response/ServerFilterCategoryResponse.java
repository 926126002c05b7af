/*
 * Reads filter categories from a successful reply and keeps only those whose category ID
 * MetadataFilter.isFacetable accepts. count is taken from the reply as given, so it can exceed the
 * number of categories kept.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.ui.enums.MetadataFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Server response for ServerFilterCategory class.
 */
public class ServerFilterCategoryResponse extends PagedListResponse<ServerFilterCategory> {

    @Override
    public void parseResponse(JsonObject json) {

        super.parseResponse(json);

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                if (data.has("count")) {
                    count = data.getAsJsonPrimitive("count").getAsInt();
                }
                if (data.has("items")) {
                    items.addAll(toFilteredCategories(data.getAsJsonArray("items")));
                }
            }
        }

    }

    private List<ServerFilterCategory> toFilteredCategories(JsonArray jsonArray) {
        List<ServerFilterCategory> filteredCategories = new ArrayList<>();
        // A null array returns the new empty list, not a fixed-size view.
        if (jsonArray != null) {
            ServerFilterCategory[] array = new Gson().fromJson(jsonArray, ServerFilterCategory[].class);
            for (ServerFilterCategory iterator : Arrays.asList(array)) {
                // Filtering happens after Gson decodes the whole array. With five decoded
                // categories of which two pass isFacetable, two are added to items while count
                // still holds the reply's value.
                if (MetadataFilter.isFacetable(iterator.getCategoryID())) {
                    filteredCategories.add(iterator);
                }
            }
        }
        return filteredCategories;
    }
}
