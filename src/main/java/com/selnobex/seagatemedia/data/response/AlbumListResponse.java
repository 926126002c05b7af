package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerAlbum;

import java.util.Arrays;
import java.util.List;

/**
 * Music album list response.
 */
public class AlbumListResponse extends PagedListResponse<ServerAlbum> {

    @Override
    public void parseResponse(ac response) {
        super.parseResponse(response);

        if (isSuccess()) {
            isMalformed(getData(response));
        }
    }

    /**
     * Parse album list response.
     *
     * @param dataObj
     *            server data.
     */
    public void isMalformed(ac dataObj) {
        // Despite its name this parses. It is public, so a data object can be passed in directly,
        // and null leaves count and items unchanged.
        if (dataObj != null) {
            if (dataObj.a("count")) {
                count = dataObj.c("count").i();
            }
            if (dataObj.a("items")) {
                items.addAll(toAlbums(dataObj.d("items")));
            }
        }
    }

    private List<ServerAlbum> toAlbums(s d) {
        ServerAlbum[] files = new ServerAlbum[]{};
        // A null array yields an empty list.
        if (d != null) {
            n gson = new n();
            files = gson.a(d, ServerAlbum[].class);
        }

        return Arrays.asList(files);
    }

}
