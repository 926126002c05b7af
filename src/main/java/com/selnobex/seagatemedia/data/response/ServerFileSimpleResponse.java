package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

/**
 * Parses exactly like ServerFileListResponse: "count" into count and "items" into items.
 */
public class ServerFileSimpleResponse extends PagedListResponse<ServerFile> {
    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {

            isMalformed(getData(json));

        }
    }

    /**
     * A null data object, or a failing data.a(...) guard, leaves the matching field untouched.
     */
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
     * Empty fixed-size list for a null array.
     */
    private List<ServerFile> toFileList(s jsonArray) {
        ServerFile[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerFile[].class);

        }
        return Arrays.asList(array);

    }

}
