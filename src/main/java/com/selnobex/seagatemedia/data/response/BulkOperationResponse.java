/*
 * Collects the totals of a bulk operation from a reply: how many items there were, how many
 * failed, and the names of the failed items. Parsing needs both isSuccess() and a stat of "ok";
 * otherwise every field keeps its initial value.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BulkOperationResponse extends ApiResponse {

    private int total;
    private int failed;
    private List<String> failedItems = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public int getFailed() {
        return failed;
    }

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
        // data is fetched before the success check but used only once both conditions hold.
        JsonObject data = getData(responseObject);
        if (isSuccess() && "ok".equals(getStat())) {
            if (data != null) {
                if (data.has("total")) {
                    total = data.getAsJsonPrimitive("total").getAsInt();
                }

                if (data.has("failed")) {
                    failed = data.getAsJsonPrimitive("failed").getAsInt();
                }

                if (data.has("failedItems")) {
                    // Appends rather than replaces, so parsing twice into one instance also keeps
                    // the earlier names.
                    failedItems.addAll(parseFailedItems(data.getAsJsonArray("failedItems")));
                }
            }
        }
    }

    /**
     * Each array element is converted with getAsString() and kept in order.
     */
    private List<String> parseFailedItems(JsonArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.get(i).getAsString());
        }

        return list;
    }
}
