/*
 * Reads video years from a successful paged reply. parseResponse checks success and passes the
 * data object to parseData, which sets count and appends the years that parseYears maps with Gson
 * to the inherited list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.VideoYear;

import java.util.Arrays;
import java.util.List;

public class VideoYearListResponse extends PagedListResponse<VideoYear> {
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
                // count is overwritten while items are appended; when count is absent it keeps
                // whatever value it had before.
                count = data.getAsJsonPrimitive("count").getAsInt();
            }
            if (data.has("items")) {
                items.addAll(parseYears(data.getAsJsonArray("items")));
            }
        }
    }

    private List<VideoYear> parseYears(JsonArray items) {
        VideoYear[] albums = new VideoYear[0];
        if (items != null) {
            Gson gson = new Gson();
            albums = gson.fromJson(items, VideoYear[].class);
        }

        return Arrays.asList(albums);
    }
}
