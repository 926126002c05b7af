package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.s;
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
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);
        ac data = getData(responseObject);
        // Both isSuccess and a response status of exactly "ok" are required. Otherwise total and
        // failed stay 0 and failedItems stays empty.
        if (isSuccess() && "ok".equals(getResponseStatus())) {
            if (data != null) {
                if (data.a("total")) {
                    total = data.c("total").i();
                }

                if (data.a("failed")) {
                    failed = data.c("failed").i();
                }

                if (data.a("failedItems")) {
                    failedItems.addAll(parseFailedItems(data.d("failedItems")));
                }
            }
        }
    }

    /**
     * Each array element is converted with c() and kept in order.
     */
    private List<String> parseFailedItems(s array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.a(); i++) {
            list.add(array.a(i).c());
        }

        return list;
    }
}
