package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

/**
 * Same keys as ServerFileListResponse, parsed inline; items is appended to, so parsing twice on
 * one instance doubles the entries.
 */
public class ServerFilePagedResponse extends PagedListResponse<ServerFile> {
    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            ac data = getData(json);
            if (data != null) {
                if (data.a("count")) {
                    count = data.c("count").i();
                }
                if (data.a("items")) {
                    items.addAll(toFileList(data.d("items")));
                }
            }
        }

    }

    /**
     * Null input gives an empty list; the Arrays.asList result is fixed-size, so it is only handed
     * to addAll.
     */
    private List<ServerFile> toFileList(s jsonArray) {
        ServerFile[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerFile[].class);
        }
        return Arrays.asList(array);
    }
}
