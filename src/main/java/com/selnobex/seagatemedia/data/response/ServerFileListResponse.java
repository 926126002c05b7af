/*
 * Parses a page of ServerFile entries. The base class reads the status, and parseData, which is
 * also public, sets count from "count" and appends "items" to the inherited list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

public class ServerFileListResponse extends PagedListResponse<ServerFile> {
    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            parseData(getData(json));

        }

    }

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
            // Each element becomes one ServerFile; without an array, the empty initializer yields
            // an empty list.
            array = new Gson().fromJson(jsonArray, ServerFile[].class);
        }
        return Arrays.asList(array);
    }
}
