/*
 * Decodes a successful reply's data into the inherited paged list. "count" overwrites count, and
 * the "items" array, mapped to ServerFile beans by Gson, is appended; each step happens only when
 * its key is present.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

public class ServerFilePagedResponse extends PagedListResponse<ServerFile> {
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
                    // Because items is appended to, a reused instance keeps earlier pages ahead of
                    // this one.
                    items.addAll(toFileList(data.getAsJsonArray("items")));
                }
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
