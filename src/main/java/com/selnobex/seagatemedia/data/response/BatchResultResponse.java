package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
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

    private List<String> failedItems = new ArrayList<String>();

    public int getTotal() {
        return total;
    }

    public int getFailed() {
        return failed;
    }

    @Override
    public void parseResponse(ac response) {
        super.parseResponse(response);
        ac data = getData(response);
        // Both checks must pass: a successful call whose status2 is exactly "ok". With the
        // constant on the left, a null status simply fails the test.
        if (isSuccess() && "ok".equals(getStatus2())) {
            if (data != null) {
                if (data.a("total")) {
                    total = data.c("total").i();
                }
                if (data.a("failed")) {
                    failed = data.c("failed").i();
                }
                if (data.a("failedItems")) {
                    // Appends to failedItems, so parsing the same response twice repeats the
                    // entries.
                    failedItems.addAll(toStringList(data.d("failedItems")));
                }
            }
        }
    }

    private List<String> toStringList(s array) {
        // A null array yields an empty list.
        String[] arrayStrs = new String[] {};
        if (array != null) {
            n gson = new n();
            arrayStrs = gson.a(array, String[].class);
        }

        return Arrays.asList(arrayStrs);
    }

}
