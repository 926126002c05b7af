package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Partition list read from "info" rather than "items", with the total under "count".
 */
public class PartitionInfoResponse extends ApiResponse {

    private int totalCount;
    private List<PartitionInfo> partitions = new ArrayList<>();

    /**
     * Returns the live list; partitions grows on every successful parse.
     */
    public List<PartitionInfo> getPartitions() {
        return partitions;

    }

    @Override
    public void parseResponse(ac json) {
        super.parseResponse(json);

        if (isSuccess()) {
            ac data = getData(json);
            if (data != null) {
                if (data.a("count")) {
                    // totalCount is the figure as sent and need not equal partitions.size().
                    totalCount = data.c("count").i();
                }
                if (data.a("info")) {
                    partitions.addAll(toPartitionList(data.d("info")));
                }

            }
        }
    }

    /**
     * A null array gives an empty list.
     */
    private List<PartitionInfo> toPartitionList(s jsonArray) {
        PartitionInfo[] array = {};
        if (jsonArray != null) {
            array = new n().a(jsonArray, PartitionInfo[].class);
        }
        return Arrays.asList(array);
    }

}
