/*
 * Fills the inherited paged list with server files from a successful reply. Once the superclass
 * has parsed the envelope, count and items are read from the data object, and parseFiles maps the
 * items array with Gson.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

public class FileItemsListResponse extends PagedListResponse<ServerFile> {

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

        // Arrays.asList gives a fixed-size view of the array; addAll in parseResponse copies its
        // elements out of that view into the inherited list.
        return Arrays.asList(files);
    }
}
