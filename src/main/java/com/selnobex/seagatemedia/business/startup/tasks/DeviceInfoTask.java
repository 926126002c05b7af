/*
 * Once dependencies are complete and appState has data for NetworkRequest, fetches network details
 * and stores them in appState. It then refreshes device info in uiStateController, marks the task
 * completed and reports to the callback. When not required, the task is marked completed at once.
 * Timeout and error only clear running, so completed stays false and the callback is not called.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.calls.NetworkRequest;
import com.selnobex.seagatemedia.data.response.NetworkResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

/**
 * Loads the device's network information into appState and refreshes device info in
 * uiStateController.
 */
public class DeviceInfoTask extends StartupTask{
    public DeviceInfoTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // Returns without sending anything or calling the callback.
        if (!dependenciesCompleted()) {
            AppLogger.getInstance().log(Level.WARNING, "------skipping---not all dependencies completed for " + getClass().getSimpleName());
            return;
        }
        if (!isRequired()) {
            AppLogger.getInstance().log(Level.WARNING, "------" + getClass().getSimpleName() + " NOT required after service status call, marking as completed");
            // Marking completed here lets tasks that depend on this one pass their dependency
            // check.
            completed = true;
            callback.finished(this);
            running = false;
            return;
        }
        AppLogger.getInstance().log(Level.WARNING, "--------Starting " + getClass().getSimpleName());

        running = true;
        task = new NetworkRequest();
        task.addListener(new ResponseListener2<NetworkResponse>() {
            @Override
            public void onResponseReceived(int requestType, NetworkResponse response) {
                if (!cancelled) {
                    businessManager.appState.setNetwork(response.getNetwork());
                    businessManager.uiStateController.refreshDeviceInfo();
                    // completed is set before finished, and running is cleared only after the
                    // callback returns.
                    completed = true;
                    callback.finished(DeviceInfoTask.this);
                    running = false;
                }
            }

            @Override
            public void timeout(int requestType, NetworkResponse response) {
                running = false;
            }

            @Override
            public void error(int requestType, NetworkResponse error) {
                running = false;
            }
        });

        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        return businessManager.appState.hasData(NetworkRequest.class);
    }
}
