/*
 * Startup step that loads the device's partition list into the app state and then notifies
 * listeners. It waits until the inherited dependencies report completed. When the request is
 * unsupported, it marks itself completed without sending anything. Otherwise it sends the request
 * asynchronously. Only a successful, uncancelled response completes the step. A timeout or error
 * just clears running, so the caller gets no callback.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request2.HddStatRequest;
import com.selnobex.seagatemedia.data.response.PartitionInfoResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

public class SettingsTask2 extends StartupTask {

    public SettingsTask2(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // Returns without changing flags or calling the callback, so execute must be called again
        // once dependencies finish.
        if (!dependenciesCompleted()) {
            AppLogger.getInstance().log(Level.WARNING,
                    "------skipping---not all dependencies completed for "
                            + getClass().getSimpleName());
            return;
        }

        // An unsupported request still sets completed and calls finished, so dependent steps are
        // not blocked.
        if (!isRequired()) {
            AppLogger.getInstance().log(Level.WARNING,
                    "------" + getClass().getSimpleName()
                            + " NOT required after service status call, marking as completed");
            completed = true;
            callback.finished(this);
            running = false;
            return;
        }

        AppLogger.getInstance().log(Level.WARNING, "--------Starting " + this.getClass().getSimpleName());
        // There is no running guard, so each call that passes both checks sends a new request.
        running = true;

        task = new HddStatRequest();
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (PartitionInfoResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (PartitionInfoResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (PartitionInfoResponse) response);
            }

            public void handleSuccess(int desiredArgument, PartitionInfoResponse response) {
                if (!cancelled) {
                    // The partitions are stored before the callback runs, so work the callback
                    // triggers can read them.
                    businessManager.appState.setPartitions(response.getPartitions());
                    completed = true;
                    callback.finished(SettingsTask2.this);
                    running = false;

                    // Listeners are notified only after the callback has run and running has been
                    // cleared.
                    businessManager.notificationCenter.onPartitionsChanged();
                }
            }

            // Timeout and error leave completed false and skip the callback; only running is
            // reset.
            public void handleTimeout(int desiredArgument, PartitionInfoResponse response) {
                running = false;
            }

            public void handleError(int desiredArgument, PartitionInfoResponse response) {
                running = false;
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // Required only when the app state reports HddStatRequest as supported.
        return businessManager.appState.isRequestSupported(HddStatRequest.class);
    }
}
