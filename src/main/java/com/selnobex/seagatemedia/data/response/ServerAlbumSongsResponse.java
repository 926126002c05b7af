/*
 * Flattens the albums in a successful reply's "album_list" into one list of ServerFile songs in
 * the inherited paged list. The total is taken from the count given to the constructor, not from
 * the reply.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerAlbum;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerAlbumSongsResponse extends PagedListResponse<ServerFile> {

    private int expectedCount;

    public ServerAlbumSongsResponse(int expectedCount) {
        this.expectedCount = expectedCount;
    }

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                items.addAll(toSongList(data.getAsJsonArray("album_list")));
            }
        }

    }

    private List<ServerFile> toSongList(JsonArray jsonArray) {
        List<ServerFile> songs = new ArrayList<>();
        // Set even when the array is null, so count equals expectedCount whenever a data object is
        // present.
        count = expectedCount;

        if (jsonArray != null) {
            ServerAlbum[] array = new Gson().fromJson(jsonArray, ServerAlbum[].class);

            for (ServerAlbum album : Arrays.asList(array)) {
                for (ServerFile file : album.getSongList()) {
                    // Each song takes its album's year, so two albums of three songs give six
                    // entries in album order, each carrying its album's year.
                    file.setYear(album.getYear());
                }
                songs.addAll(album.getSongList());

            }
        }
        return songs;
    }
}
