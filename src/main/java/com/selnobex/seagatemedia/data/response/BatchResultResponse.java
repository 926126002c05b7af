/*
 * Reads the outcome of a batch operation. The base parse runs first, and the data object is read
 * only when isSuccess() holds and the stat value equals "ok". In that case the total, the failed
 * count and the failed item names are copied out of the data object, and missing keys leave total
 * and failed at zero.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generic JSON Api response that contains the detail of
 * a batch operation.
 */
@Deprecated
public class BatchResultResponse extends ApiResponse {

    private int total;

    private int failed;

    /**
     * Receives the strings from the failedItems array; addAll appends, so the list grows if
     * parseResponse runs more than once.
     */
    private List<String> failedItems = new ArrayList<String>();

    public int getTotal() {
        return total;
    }

    public int getFailed() {
        return failed;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        JsonObject data = getData(response);
        if (isSuccess() && "ok".equals(getStat())) {
            if (data != null) {
                if (data.has("total")) {
                    total = data.getAsJsonPrimitive("total").getAsInt();
                }
                if (data.has("failed")) {
                    failed = data.getAsJsonPrimitive("failed").getAsInt();
                }
                if (data.has("failedItems")) {
                    failedItems.addAll(toStringList(data.getAsJsonArray("failedItems")));
                }
            }
        }
    }

    /**
     * A null array yields an empty list rather than null.
     */
    private List<String> toStringList(JsonArray array) {
        String[] arrayStrs = new String[] {};
        if (array != null) {
            Gson gson = new Gson();
            arrayStrs = gson.fromJson(array, String[].class);
        }

        return Arrays.asList(arrayStrs);
    }

}
