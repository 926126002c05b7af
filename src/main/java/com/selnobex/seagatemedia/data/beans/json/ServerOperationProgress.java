/*
 * Gson-mapped progress counts for a server operation: total items, completed and failed. It stands
 * apart from ServerItem and has only getters.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

public class ServerOperationProgress {

    @SerializedName("totalItems")
    private int totalItems;
    @SerializedName("completed")
    private int completed;
    @SerializedName("failed")
    private int failed;

    public int getTotalItems() {
        return totalItems;
    }

    public int getCompleted() {
        return completed;
    }

    public int getFailed() {
        return failed;
    }
}
