package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerGenre;

import java.util.Arrays;
import java.util.List;

/**
 * Paged ServerGenre list from the "count" and "items" entries.
 */
public class ServerGenreListResponse extends PagedListResponse<ServerGenre> {

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            isMalformed(getData(json));
        }

    }

    /**
     * Public, so an already extracted data object can be parsed directly; null is ignored.
     */
    public void isMalformed(ac data) {
        if (data != null) {

            if (data.a("count")) {
                count = data.c("count").i();
            }
            if (data.a("items")) {
                items.addAll(toGenreList(data.d("items")));
            }
        }
    }

    /**
     * A null array yields an empty fixed-size list.
     */
    private List<ServerGenre> toGenreList(s jsonArray) {
        ServerGenre[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerGenre[].class);
        }

        return Arrays.asList(array);
    }

}
