/*
 * Fills the inherited paged list with server files from a successful reply. After the superclass
 * parses the envelope, count and items are read from the data object, and parseFiles maps the
 * items array with Gson.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

public class FileNestedListResponse extends PagedListResponse<ServerFile> {

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            JsonObject data = getData(response);
            if (data != null) {
                if (data.has("count")) {
                    count = data.getAsJsonPrimitive("count").getAsInt();
                }

                if (data.has("items")) {
                    // The mapped files go after any already held, so reusing one instance for
                    // several pages accumulates them in arrival order.
                    items.addAll(parseFiles(data.getAsJsonArray("items")));
                }
            }
        }
    }

    private List<ServerFile> parseFiles(JsonArray items) {
        ServerFile[] files = new ServerFile[0];
        if (items != null) {
            Gson gson = new Gson();
            files = gson.fromJson(items, ServerFile[].class);
        }

        return Arrays.asList(files);
    }
}
