/*
 * Reads ServerPhotosDateTaken entries from a successful paged reply. parseResponse checks success
 * and passes the data object to parseData, which sets count and appends the entries that
 * parseDatesTaken maps with Gson.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerPhotosDateTaken;

import java.util.Arrays;
import java.util.List;

public class PhotoDateTakenListResponse extends PagedListResponse<ServerPhotosDateTaken> {
    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            parseData(getData(response));
        }
    }

    public void parseData(JsonObject data) {
        if (data != null) {
            if (data.has("count")) {
                count = data.getAsJsonPrimitive("count").getAsInt();
            }
            if (data.has("items")) {
                // data.get(...).getAsJsonArray() throws IllegalStateException when the member is
                // not an array, so parseDatesTaken only receives a non-null array from here.
                items.addAll(parseDatesTaken(data.get("items").getAsJsonArray()));
            }
        }
    }

    private List<ServerPhotosDateTaken> parseDatesTaken(JsonArray items) {
        ServerPhotosDateTaken[] playlists = new ServerPhotosDateTaken[0];
        if (items != null) {
            Gson gson = new Gson();
            playlists = gson.fromJson(items, ServerPhotosDateTaken[].class);
        }

        return Arrays.asList(playlists);
    }
}
