package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

public class ServerFileItemsResponse extends PagedListResponse<ServerFile> {

    /**
     * Files are appended to items, not replacing them, so parsing twice duplicates entries. count
     * is taken from the server and not from items.size().
     */
    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            ac data = getData(responseObject);
            if (data != null) {
                if (data.a("count")) {
                    count = data.c("count").i();
                }

                if (data.a("items")) {
                    items.addAll(parseFiles(data.d("items")));
                }
            }
        }
    }

    /**
     * A null array yields an empty, fixed-size list.
     */
    private List<ServerFile> parseFiles(s array) {
        ServerFile[] serverFiles = new ServerFile[0];
        if (array != null) {
            serverFiles = new n().a(array, ServerFile[].class);
        }

        return Arrays.asList(serverFiles);
    }
}
