package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Sync state of one cloud service (1 = a sync is running).
 */
public class CloudSyncStatus {

    @SerializedName("syncInProgress")
    private int syncInProgress;

    public boolean isSyncInProgress() {
        return syncInProgress == 1;
    }
}
