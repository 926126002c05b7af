/*
 * Reads video albums from a successful paged reply. parseResponse checks success and passes the
 * data object to parseData, which sets count and appends the albums that parseAlbums maps with
 * Gson to the inherited list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.VideoAlbum;

import java.util.Arrays;
import java.util.List;

public class VideoAlbumListResponse extends PagedListResponse<VideoAlbum> {
    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            parseData(getData(response));
        }
    }

    /**
     * Public and without a success check, so a caller holding just a data object can fill the
     * list; a null object leaves count and items unchanged.
     */
    public void parseData(JsonObject data) {
        if (data != null) {
            if (data.has("count")) {
                count = data.getAsJsonPrimitive("count").getAsInt();
            }
            if (data.has("items")) {
                items.addAll(parseAlbums(data.getAsJsonArray("items")));
            }
        }
    }

    private List<VideoAlbum> parseAlbums(JsonArray items) {
        VideoAlbum[] albums = new VideoAlbum[0];
        if (items != null) {
            Gson gson = new Gson();
            albums = gson.fromJson(items, VideoAlbum[].class);
        }

        return Arrays.asList(albums);
    }
}
