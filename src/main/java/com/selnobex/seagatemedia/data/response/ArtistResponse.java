/*
 * Reads a paged artist list. parseResponse runs the base parse and, on success, hands the data
 * object to parseData. SearchResponse also calls parseData directly on one of its nested section
 * objects. parseData sets count from "count" and appends the "items" array, deserialized by Gson,
 * to the inherited items list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerArtist;

import java.util.Arrays;
import java.util.List;

/**
 * Container for artists response
 */
public class ArtistResponse extends PagedListResponse<ServerArtist> {

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            JsonObject resJo = getData(response);
            parseData(resJo);
        }
    }

    public void parseData(JsonObject resJo) {
        if (resJo != null) {
            // When "count" is missing, count keeps whatever value it already had.
            if (resJo.has("count")) {
                count = resJo.get("count").getAsInt();
            }
            if (resJo.has("items")) {
                items.addAll(parseArtistList(resJo.getAsJsonArray("items")));
            }
        }
    }

    private List<ServerArtist> parseArtistList(JsonArray artists) {
        // An empty array is the default, so a null JSON array yields an empty list instead of
        // null.
        ServerArtist[] artistsArray = new ServerArtist[0];
        if (artists != null) {
            Gson gson = new Gson();
            artistsArray = gson.fromJson(artists, ServerArtist[].class);
        }

        return Arrays.asList(artistsArray);
    }
}
