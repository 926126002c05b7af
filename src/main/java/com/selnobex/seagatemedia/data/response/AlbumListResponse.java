/*
 * Turns a server reply into a page of album entries: after the base parse, a successful reply's
 * data object is passed to parseData, which records the total count and appends Gson-deserialized
 * albums to the inherited item list.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerAlbum;

import java.util.Arrays;
import java.util.List;

/**
 * Music album list response.
 */
public class AlbumListResponse extends PagedListResponse<ServerAlbum> {

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            parseData(getData(response));
        }
    }

    /**
     * Parse album list response.
     *
     * @param dataObj
     *            server data.
     */
    public void parseData(JsonObject dataObj) {
        // A null data object leaves count and items untouched, and each call appends, so parsing
        // twice duplicates albums while count keeps the last value read.
        if (dataObj != null) {
            if (dataObj.has("count")) {
                count = dataObj.getAsJsonPrimitive("count").getAsInt();
            }
            if (dataObj.has("items")) {
                items.addAll(toAlbums(dataObj.getAsJsonArray("items")));
            }
        }
    }

    private List<ServerAlbum> toAlbums(JsonArray d) {
        ServerAlbum[] files = new ServerAlbum[]{};
        if (d != null) {
            Gson gson = new Gson();
            files = gson.fromJson(d, ServerAlbum[].class);
        }

        return Arrays.asList(files);
    }

}
