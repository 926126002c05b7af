package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.DocumentAlbum;

import java.util.Arrays;
import java.util.List;

/**
 * Paged DocumentAlbum list read from "count" and "items".
 */
public class DocumentAlbumListResponse extends PagedListResponse<DocumentAlbum> {

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {

            isMalformed(getData(json));

        }

    }

    public void isMalformed(ac data) {
        if (data != null) {

            // Each value is read only when its data.a(...) guard holds; count can stay unchanged
            // while items is still filled.
            if (data.a("count")) {
                count = data.c("count").i();
            }

            if (data.a("items")) {
                items.addAll(toAlbumList(data.d("items")));
            }

        }
    }

    /**
     * Returns an empty list for a null array, so addAll never receives null.
     */
    private List<DocumentAlbum> toAlbumList(s jsonArray) {
        DocumentAlbum[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, DocumentAlbum[].class);
        }
        return Arrays.asList(array);
    }
}
