/*
 * Parses a page of ServerGenre entries into the inherited paged list. parseResponse checks success
 * through the base class and passes the data object to the public parseData, which sets count and
 * appends items, each only when its key is present.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerGenre;

import java.util.Arrays;
import java.util.List;

public class ServerGenreListResponse extends PagedListResponse<ServerGenre> {

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            parseData(getData(json));
        }

    }

    public void parseData(JsonObject data) {
        if (data != null) {

            if (data.has("count")) {
                count = data.getAsJsonPrimitive("count").getAsInt();
            }
            if (data.has("items")) {
                items.addAll(toGenreList(data.getAsJsonArray("items")));
            }
        }
    }

    private List<ServerGenre> toGenreList(JsonArray jsonArray) {
        ServerGenre[] array = {};

        if (jsonArray != null) {
            // A null array keeps the empty initializer, so an empty list is returned rather than
            // null.
            array = new Gson().fromJson(jsonArray, ServerGenre[].class);
        }

        return Arrays.asList(array);
    }

}
