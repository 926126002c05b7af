/*
 * Parses ServerFile entries into the inherited paged list. parseResponse checks success through
 * the base class and forwards the extracted data object to parseData, which callers can also
 * invoke directly.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

public class ServerFileSimpleResponse extends PagedListResponse<ServerFile> {
    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {

            parseData(getData(json));

        }
    }

    /**
     * A null data object, or a failing data.has(...) guard, leaves the matching field untouched.
     */
    public void parseData(JsonObject data) {
        if (data != null) {

            if (data.has("count")) {
                count = data.getAsJsonPrimitive("count").getAsInt();
            }

            if (data.has("items")) {
                items.addAll(toFileList(data.getAsJsonArray("items")));
            }
        }
    }

    private List<ServerFile> toFileList(JsonArray jsonArray) {
        ServerFile[] array = {};

        if (jsonArray != null) {
            // Gson maps each array element to a ServerFile. Arrays.asList then wraps the array as
            // a fixed-size view, and addAll copies its elements into items.
            array = new Gson().fromJson(jsonArray, ServerFile[].class);

        }
        return Arrays.asList(array);

    }

}
