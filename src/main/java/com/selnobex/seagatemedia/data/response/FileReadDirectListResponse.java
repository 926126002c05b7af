/*
 * Reads server files from a successful paged reply. parseResponse checks success and passes the
 * data object to parseData, which sets count and appends the Gson-mapped items to the inherited
 * list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

public class FileReadDirectListResponse extends PagedListResponse<ServerFile> {
    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            // If getData returns null, parseData leaves count and items as they were.
            parseData(getData(response));
        }
    }

    public void parseData(JsonObject data) {
        if (data != null) {
            if (data.has("count")) {
                count = data.getAsJsonPrimitive("count").getAsInt();
            }
            if (data.has("items")) {
                items.addAll(parseFiles(data.getAsJsonArray("items")));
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
