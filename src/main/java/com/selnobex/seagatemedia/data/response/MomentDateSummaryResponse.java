package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.ServerMomentDateSummary;

import java.util.Arrays;
import java.util.List;

/**
 * Server response to get a list of moment dates summaries.
 */
public class MomentDateSummaryResponse extends PagedListResponse<ServerMomentDateSummary> {

    private String datesCheckValue;

    /**
     * Null until a successful parse reads "momentsDatesCheckValue".
     */
    public String getDatesCheckValue() {
        return datesCheckValue;
    }

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {

            isMalformed(getData(json));

        }
    }

    public void isMalformed(ac data) {
        if (data != null) {

            if (data.a("momentsDatesCheckValue")) {
                datesCheckValue = data.c("momentsDatesCheckValue").c();
            }

            // Here the total sits under "dateCount" and the entries under "dateSummary", unlike
            // the other moment responses.
            if (data.a("dateCount")) {
                count = data.c("dateCount").i();
            }

            if (data.a("dateSummary")) {
                items.addAll(toSummaryList(data.d("dateSummary")));
            }

        }
    }

    /**
     * A null array yields an empty fixed-size list.
     */
    private List<ServerMomentDateSummary> toSummaryList(s jsonArray) {
        ServerMomentDateSummary[] array = {};

        if (jsonArray != null) {
            array = new n().a(jsonArray, ServerMomentDateSummary[].class);

        }
        return Arrays.asList(array);

    }

}
