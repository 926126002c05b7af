/*
 * Parses a paged album-song reply into one flat song list. After the base parse, a successful
 * reply with a data object has its "album_list" array read by Gson as album beans. Every song of
 * every album is then appended to the inherited items list. Each song takes its album's year and
 * thumbnail URL, and the total count comes from the constructor value, not from the reply.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerAlbum;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Container for album songs response
 */
public class AlbumSongResponse extends PagedListResponse<ServerFile> {
    /**
     * Set once by the constructor and copied into the inherited count each time album parsing
     * runs.
     */
    private int count2;

    public AlbumSongResponse(int count2) {
        this.count2 = count2;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            JsonObject resJo = getData(response);
            if (resJo != null) {
                items.addAll(parseAlbums(resJo.getAsJsonArray("album_list")));
            }
        }
    }

    private List<ServerFile> parseAlbums(JsonArray albums) {
        List<ServerFile> songs = new ArrayList<>();
        // Count is assigned before the null check, so it holds the constructor value even when
        // "album_list" is absent.
        count = count2;
        if (albums != null) {
            Gson gson = new Gson();
            ServerAlbum[] artists = gson.fromJson(albums, ServerAlbum[].class);
            for (ServerAlbum art : Arrays.asList(artists)) {
                // Songs are updated in place before being appended, so the items carry the album's
                // year and thumbnail.
                for (ServerFile song : art.getSongList()) {
                    song.setYear(art.getYear());
                    song.setThumbUrl(art.getThumbUrl());
                }
                songs.addAll(art.getSongList());
            }
        }
        return songs;
    }
}
