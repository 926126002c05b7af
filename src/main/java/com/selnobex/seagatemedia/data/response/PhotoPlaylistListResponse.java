/*
 * Reads photo playlists from a successful paged reply. parseResponse checks success and passes the
 * data object to parseData, which sets count and appends the playlists that parsePlaylists maps
 * with Gson to the inherited list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerPhotoPlaylist;

import java.util.Arrays;
import java.util.List;

public class PhotoPlaylistListResponse extends PagedListResponse<ServerPhotoPlaylist> {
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
                // Appended, not replaced, so parsing a second page into one instance keeps the
                // first page's playlists ahead of the new ones.
                items.addAll(parsePlaylists(data.getAsJsonArray("items")));
            }
        }
    }

    private List<ServerPhotoPlaylist> parsePlaylists(JsonArray items) {
        ServerPhotoPlaylist[] playlists = new ServerPhotoPlaylist[0];
        if (items != null) {
            Gson gson = new Gson();
            playlists = gson.fromJson(items, ServerPhotoPlaylist[].class);
        }

        return Arrays.asList(playlists);
    }
}
