package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerMomentDateItem;

import java.util.Arrays;
import java.util.List;

/**
 * Server response to a photos list corresponding to a moment date.
 */
public class MomentDateItemResponse extends PagedListResponse<ServerMomentDateItem> {

    private String datesCheckValue;

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {

            isMalformed(getData(json));

        }
    }

    /**
     * count and items come from "count" and "items"; items is appended to, never reset.
     */
    public void isMalformed(ac data) {
        if (data != null) {

            // Same "momentsDatesCheckValue" entry as the summary and checksum responses; stays
            // null if its guard fails.
            if (data.a("momentsDatesCheckValue")) {
                datesCheckValue = data.c("momentsDatesCheckValue").c();
            }

            if (data.a("count")) {
                count = data.c("count").i();
            }

            if (data.a("items")) {
                items.addAll(toDateItemList(data.d("items")));
            }

        }
    }

    /**
     * Returns an empty fixed-size list for a null array, so addAll never gets null.
     */
    private List<ServerMomentDateItem> toDateItemList(s jsonArray) {
        ServerMomentDateItem[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerMomentDateItem[].class);

        }
        return Arrays.asList(array);

    }

}
