/*
 * Parses a successful song list reply into the inherited paged fields. It copies count, appends
 * the songs from song_list to items, and stores two extra strings in inherited fields: thumbUrl in
 * label and year in summary.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

/**
 * Music song list response.
 */
public class SongListResponse extends PagedListResponse<ServerFile> {

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            JsonObject dataObj = getData(response);
            if (dataObj != null) {
                if (dataObj.has("count")) {
                    count = dataObj.getAsJsonPrimitive("count").getAsInt();
                }

                if (dataObj.has("song_list")) {
                    items.addAll(parseSongs(dataObj.getAsJsonArray("song_list")));
                }

                if (dataObj.has("thumbUrl")) {
                    // label and summary hold the thumbnail URL and the year as text; a numeric
                    // year arrives as its digit string through getAsString.
                    label = dataObj.getAsJsonPrimitive("thumbUrl").getAsString();
                }

                if (dataObj.has("year")) {
                    summary = dataObj.getAsJsonPrimitive("year").getAsString();
                }
            }
        }
    }

    /**
     * parse server files response.
     */
    private List<ServerFile> parseSongs(JsonArray d) {
        // A null array leaves an empty list, so items grows only when song_list has entries.
        ServerFile[] serverFiles = new ServerFile[] {};
        if (d != null) {
            Gson gson = new Gson();
            serverFiles = gson.fromJson(d, ServerFile[].class);
        }

        return Arrays.asList(serverFiles);
    }

}
