/*
 * Collects per-item cloud sync statuses from a successful reply. From them it derives one flag
 * telling whether any status reports a sync in progress.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.beans.json.CloudSyncStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Response container for cloud sync status.
 */
public class CloudSyncStatusResponse extends ApiResponse {

    private List<CloudSyncStatus> statuses = new ArrayList<>();
    private boolean syncInProgress;

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            JsonObject resJo = getData(response);
            if (resJo != null) {
                JsonArray jsItems = resJo.getAsJsonArray("items");
                // The list is cleared only when a data object is present, so a reparse replaces
                // earlier statuses instead of appending to them.
                statuses.clear();
                if (jsItems != null) {
                    Gson gson = new Gson();
                    CloudSyncStatus[] cloudStatuses = gson.fromJson(jsItems, CloudSyncStatus[].class);
                    for (CloudSyncStatus status : Arrays.asList(cloudStatuses)) {
                        statuses.add(status);
                        // The flag is OR-accumulated: statuses reporting false, true, false give
                        // true.
                        syncInProgress |= status.isSyncInProgress();
                    }
                }
            }
        }
    }

    public boolean isSyncInProgress() {
        return syncInProgress;
    }
}
