/*
 * Reads playlists from a successful paged reply. parseResponse checks success and passes the data
 * object to parseData, which sets count and appends the entries that parsePlaylistItems maps with
 * Gson to the inherited list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerPlaylist;

import java.util.Arrays;
import java.util.List;

public class PlaylistListResponse extends PagedListResponse<ServerPlaylist> {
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
                // JsonElement.getAsJsonArray throws IllegalStateException if the member is not an
                // array, so the null branch in parsePlaylistItems is not reached from here.
                items.addAll(parsePlaylistItems(data.get("items").getAsJsonArray()));
            }
        }
    }

    private List<ServerPlaylist> parsePlaylistItems(JsonArray items) {
        ServerPlaylist[] playlists = new ServerPlaylist[0];
        if (items != null) {
            Gson gson = new Gson();
            playlists = gson.fromJson(items, ServerPlaylist[].class);
        }

        return Arrays.asList(playlists);
    }
}
