/*
 * Asks for the cloud sync status and keeps one fact from the reply: whether a sync is in progress.
 * That fact sets the timeout to 30 s while syncing, otherwise 180 s. Each outcome reports to the
 * callback unless the task was cancelled, and none sets completed or touches appState. Required
 * only while appState reports a connection and holds data for CloudSyncStatusRequest.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.calls.CloudSyncStatusRequest;
import com.selnobex.seagatemedia.data.response.CloudSyncStatusResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;

public class PollingTask extends StartupTask {
    /**
     * Starts false, so before the first reply getTimeout returns 180000. Timeout and error keep
     * the last value.
     */
    private boolean fastPolling;

    public PollingTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public long getTimeout() {
        // 30000 ms is 30 seconds and 180000 ms is three minutes.
        return fastPolling ? 30000L : 180000L;
    }

    @Override
    public void execute(final TaskCallback callback) {
        task = new CloudSyncStatusRequest();
        task.addListener(new ResponseListener2<CloudSyncStatusResponse>() {
            @Override
            public void onResponseReceived(int requestType, final CloudSyncStatusResponse response) {
                if (!cancelled) {
                    fastPolling = response.isSyncInProgress();
                    callback.finished(PollingTask.this);
                }
            }

            @Override
            public void timeout(int requestType, CloudSyncStatusResponse response) {
                if (!cancelled) {
                    callback.finished(PollingTask.this);
                }
            }

            @Override
            public void error(int requestType, CloudSyncStatusResponse error) {
                if (!cancelled) {
                    callback.finished(PollingTask.this);
                }
            }
        });

        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        return businessManager.appState.isConnected() && businessManager.appState.hasData(CloudSyncStatusRequest.class);
    }
}
