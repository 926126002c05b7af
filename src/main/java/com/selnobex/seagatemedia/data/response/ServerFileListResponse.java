package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

/**
 * Paged list of ServerFile entries, filled from the "count" and "items" entries of the data
 * object.
 */
public class ServerFileListResponse extends PagedListResponse<ServerFile> {
    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        // On failure nothing is parsed, so count and items keep whatever the base class left in
        // them.
        if (isSuccess()) {
            isMalformed(getData(json));

        }

    }

    public void isMalformed(ac data) {
        if (data != null) {

            if (data.a("count")) {
                count = data.c("count").i();
            }

            if (data.a("items")) {
                items.addAll(toFileList(data.d("items")));
            }

        }
    }

    /**
     * A null array yields an empty, fixed-size list rather than null.
     */
    private List<ServerFile> toFileList(s jsonArray) {
        ServerFile[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerFile[].class);
        }
        return Arrays.asList(array);
    }
}
