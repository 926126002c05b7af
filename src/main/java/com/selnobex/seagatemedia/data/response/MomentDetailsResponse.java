package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;

import java.util.Arrays;
import java.util.List;

/**
 * Server response to a moment details request.
 */
public class MomentDetailsResponse extends PagedListResponse<ServerFile> {

    private String detailsCheckValue;

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            isMalformed(getData(json));
        }
    }

    /**
     * The three values are read independently; any subset may be present.
     */
    public void isMalformed(ac data) {
        if (data != null) {

            // This response uses "momentDetailsCheckValue", "itemsCount" and "momentItems" instead
            // of the usual "count" and "items".
            if (data.a("momentDetailsCheckValue")) {
                detailsCheckValue = data.c("momentDetailsCheckValue").c();
            }

            if (data.a("itemsCount")) {
                count = data.c("itemsCount").i();
            }

            if (data.a("momentItems")) {
                items.addAll(toFileList(data.d("momentItems")));
            }
        }
    }

    /**
     * A null array becomes an empty fixed-size list.
     */
    private List<ServerFile> toFileList(s jsonArray) {
        ServerFile[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerFile[].class);
        }
        return Arrays.asList(array);
    }

}
