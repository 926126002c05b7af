/*
 * Fills the inherited count and items from a successful reply: "count" is copied as given, and
 * Gson maps each element of the "items" array to ServerFile.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

public class ServerFileItemsResponse extends PagedListResponse<ServerFile> {

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            JsonObject data = getData(responseObject);
            if (data != null) {
                if (data.has("count")) {
                    count = data.getAsJsonPrimitive("count").getAsInt();
                }

                if (data.has("items")) {
                    // Appended to the existing list, so items is not cleared between parses; count
                    // is not checked against the list size.
                    items.addAll(parseFiles(data.getAsJsonArray("items")));
                }
            }
        }
    }

    private List<ServerFile> parseFiles(JsonArray array) {
        // The empty starting array keeps a null argument from producing a null list.
        ServerFile[] serverFiles = new ServerFile[0];
        if (array != null) {
            serverFiles = new Gson().fromJson(array, ServerFile[].class);
        }

        return Arrays.asList(serverFiles);
    }
}
