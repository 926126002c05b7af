/*
 * Reads video genres from a successful paged reply. parseResponse checks success and passes the
 * data object to parseData, which sets count and appends the genres that parseGenres maps with
 * Gson to the inherited list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.VideoGenre;

import java.util.Arrays;
import java.util.List;

public class VideoGenreListResponse extends PagedListResponse<VideoGenre> {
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
                items.addAll(parseGenres(data.getAsJsonArray("items")));
            }
        }
    }

    private List<VideoGenre> parseGenres(JsonArray items) {
        // Starts as an empty array, so a null items argument yields an empty list and the caller's
        // addAll adds nothing.
        VideoGenre[] genres = new VideoGenre[0];
        if (items != null) {
            Gson gson = new Gson();
            genres = gson.fromJson(items, VideoGenre[].class);
        }

        return Arrays.asList(genres);
    }
}
