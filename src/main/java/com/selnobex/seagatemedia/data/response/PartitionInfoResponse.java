/*
 * Decodes a successful reply's "info" array into PartitionInfo beans kept in partitions and reads
 * "count" into totalCount. The base class parses the status first.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PartitionInfoResponse extends ApiResponse {

    private int totalCount;
    /**
     * Starts empty and is only appended to, so getPartitions never returns null, and a second
     * parseResponse adds to the earlier partitions.
     */
    private List<PartitionInfo> partitions = new ArrayList<>();

    public List<PartitionInfo> getPartitions() {
        return partitions;

    }

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess()) {
            JsonObject data = getData(json);
            if (data != null) {
                if (data.has("count")) {
                    // Read only when present, so totalCount stays 0 on a fresh instance if the key
                    // is missing.
                    totalCount = data.getAsJsonPrimitive("count").getAsInt();
                }
                if (data.has("info")) {
                    partitions.addAll(toPartitionList(data.getAsJsonArray("info")));
                }

            }
        }
    }

    private List<PartitionInfo> toPartitionList(JsonArray jsonArray) {
        PartitionInfo[] array = {};
        if (jsonArray != null) {
            array = new Gson().fromJson(jsonArray, PartitionInfo[].class);
        }
        return Arrays.asList(array);
    }

}
