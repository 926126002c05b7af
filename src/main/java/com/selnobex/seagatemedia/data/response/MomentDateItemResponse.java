/*
 * Parses a page of ServerMomentDateItem entries. The base class reads the status, and a successful
 * reply's data object goes to parseData, which fills count, the inherited items list and
 * datesCheckValue, each only when its key is present.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.ServerMomentDateItem;

import java.util.Arrays;
import java.util.List;

/**
 * Server response to a photos list corresponding to a moment date.
 */
public class MomentDateItemResponse extends PagedListResponse<ServerMomentDateItem> {

    private String datesCheckValue;

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {

            parseData(getData(json));

        }
    }

    public void parseData(JsonObject data) {
        if (data != null) {

            if (data.has("momentsDatesCheckValue")) {
                datesCheckValue = data.getAsJsonPrimitive("momentsDatesCheckValue").getAsString();
            }

            if (data.has("count")) {
                count = data.getAsJsonPrimitive("count").getAsInt();
            }

            // items is appended to, so parsing a second page adds to the first. count is
            // overwritten rather than summed, so after two pages it holds the last reported value.
            if (data.has("items")) {
                items.addAll(toDateItemList(data.getAsJsonArray("items")));
            }

        }
    }

    private List<ServerMomentDateItem> toDateItemList(JsonArray jsonArray) {
        ServerMomentDateItem[] array = {};

        if (jsonArray != null) {
            array = new Gson().fromJson(jsonArray, ServerMomentDateItem[].class);

        }
        return Arrays.asList(array);

    }

}
