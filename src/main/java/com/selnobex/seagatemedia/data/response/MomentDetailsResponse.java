/*
 * Parses the files of one moment into the inherited paged list. parseResponse leaves the status to
 * the base class. parseData then reads "itemsCount" into count, "momentItems" into items as
 * ServerFile beans and "momentDetailsCheckValue" into detailsCheckValue, each only when present.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

/**
 * Server response to a moment details request.
 */
public class MomentDetailsResponse extends PagedListResponse<ServerFile> {

    private String detailsCheckValue;

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            parseData(getData(json));
        }
    }

    public void parseData(JsonObject data) {
        if (data != null) {

            if (data.has("momentDetailsCheckValue")) {
                detailsCheckValue = data.getAsJsonPrimitive("momentDetailsCheckValue").getAsString();
            }

            if (data.has("itemsCount")) {
                count = data.getAsJsonPrimitive("itemsCount").getAsInt();
            }

            // Items from each call are appended, so an instance reused across pages holds all
            // pages in arrival order.
            if (data.has("momentItems")) {
                items.addAll(toFileList(data.getAsJsonArray("momentItems")));
            }
        }
    }

    private List<ServerFile> toFileList(JsonArray jsonArray) {
        ServerFile[] array = {};

        if (jsonArray != null) {
            array = new Gson().fromJson(jsonArray, ServerFile[].class);
        }
        return Arrays.asList(array);
    }

}
