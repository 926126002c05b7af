/*
 * Reads date summaries from a successful reply into the inherited paged list. The total comes from
 * "dateCount" and the entries from "dateSummary", and "momentsDatesCheckValue" is kept for
 * getDatesCheckValue.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerMomentDateSummary;

import java.util.Arrays;
import java.util.List;

/**
 * Server response to get a list of moment dates summaries.
 */
public class MomentDateSummaryResponse extends PagedListResponse<ServerMomentDateSummary> {

    private String datesCheckValue;

    public String getDatesCheckValue() {
        return datesCheckValue;
    }

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {

            parseData(getData(json));

        }
    }

    /**
     * Each key is optional: a data object with "dateSummary" but no "dateCount" appends entries
     * and leaves count at its previous value.
     */
    public void parseData(JsonObject data) {
        if (data != null) {

            if (data.has("momentsDatesCheckValue")) {
                datesCheckValue = data.getAsJsonPrimitive("momentsDatesCheckValue").getAsString();
            }

            if (data.has("dateCount")) {
                count = data.getAsJsonPrimitive("dateCount").getAsInt();
            }

            if (data.has("dateSummary")) {
                items.addAll(toSummaryList(data.getAsJsonArray("dateSummary")));
            }

        }
    }

    private List<ServerMomentDateSummary> toSummaryList(JsonArray jsonArray) {
        ServerMomentDateSummary[] array = {};

        if (jsonArray != null) {
            // Gson maps every array element to a ServerMomentDateSummary; a null array gives an
            // empty list.
            array = new Gson().fromJson(jsonArray, ServerMomentDateSummary[].class);

        }
        return Arrays.asList(array);

    }

}
