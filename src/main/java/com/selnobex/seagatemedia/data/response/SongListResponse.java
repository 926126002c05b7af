package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

/**
 * Music song list response.
 */
public class SongListResponse extends PagedListResponse<ServerFile> {

    @Override
    public void parseResponse(ac response) {
        super.parseResponse(response);

        if (isSuccess()) {
            ac dataObj = getData(response);
            if (dataObj != null) {
                // count is kept as sent, not recomputed from the songs parsed.
                if (dataObj.a("count")) {
                    count = dataObj.c("count").i();
                }

                if (dataObj.a("song_list")) {
                    items.addAll(parseSongs(dataObj.d("song_list")));
                }

                // This list reuses label for the thumbnail URL and summary for the year.
                if (dataObj.a("thumbUrl")) {
                    label = dataObj.c("thumbUrl").c();
                }

                if (dataObj.a("year")) {
                    summary = dataObj.c("year").c();
                }
            }
        }
    }

    /**
     * parse server files response.
     */
    private List<ServerFile> parseSongs(s d) {
        ServerFile[] serverFiles = new ServerFile[] {};
        // A null array yields an empty list.
        if (d != null) {
            n gson = new n();
            serverFiles = gson.a(d, ServerFile[].class);
        }

        return Arrays.asList(serverFiles);
    }

}
