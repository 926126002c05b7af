/*
 * Fills the inherited paged list with DocumentAlbum beans. parseResponse checks success through
 * the base class and passes the extracted data object to parseData, which is public and can also
 * be called directly with a data object.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.DocumentAlbum;

import java.util.Arrays;
import java.util.List;

public class DocumentAlbumListResponse extends PagedListResponse<DocumentAlbum> {

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {

            parseData(getData(json));

        }

    }

    public void parseData(JsonObject data) {
        if (data != null) {

            // Each value is read only when its data.has(...) guard holds; count can stay unchanged
            // while items is still filled.
            if (data.has("count")) {
                count = data.getAsJsonPrimitive("count").getAsInt();
            }

            if (data.has("items")) {
                items.addAll(toAlbumList(data.getAsJsonArray("items")));
            }

        }
    }

    private List<DocumentAlbum> toAlbumList(JsonArray jsonArray) {
        DocumentAlbum[] array = {};

        // Gson maps each array element to one DocumentAlbum. A null array keeps the empty
        // initializer, giving an empty list.
        if (jsonArray != null) {
            array = new Gson().fromJson(jsonArray, DocumentAlbum[].class);
        }
        return Arrays.asList(array);
    }
}
