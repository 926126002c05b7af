/*
 * Startup step that sends a BatteryFeature request and copies the eco mode flag, Samba status and
 * MiniDLNA status from its response into the app state. When not cancelled, it calls the callback
 * after success, timeout and error alike, but it never sets completed or running. getTimeout
 * returns 180000 ms.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request2.BatteryFeature;
import com.selnobex.seagatemedia.data.response.ServiceStatusResponse;

public class StorageInfoTask extends StartupTask {

    public StorageInfoTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {

        // There is no dependency or isRequired check inside execute, so the request is always
        // sent.
        task = new BatteryFeature();
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (ServiceStatusResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (ServiceStatusResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (ServiceStatusResponse) response);
            }

            public void handleSuccess(int desiredArgument, ServiceStatusResponse response) {
                if (!cancelled) {
                    // No notification follows these three updates, so anything that reads them
                    // must query the app state itself.
                    businessManager.appState.setEcoModeEnabled(response.isEcoModeOn());
                    businessManager.appState.setSambaStatus(response.getSamba());
                    businessManager.appState.setMiniDlnaStatus(response.getMiniDlna());
                    callback.finished(StorageInfoTask.this);
                }
            }

            // Timeout and error only report finished, leaving the stored values unchanged.
            public void handleTimeout(int desiredArgument, ServiceStatusResponse response) {
                if (!cancelled) {
                    callback.finished(StorageInfoTask.this);
                }
            }

            public void handleError(int desiredArgument, ServiceStatusResponse response) {
                if (!cancelled) {
                    callback.finished(StorageInfoTask.this);
                }
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // Required only when the app state reports BatteryFeature as supported.
        return businessManager.appState.isRequestSupported(BatteryFeature.class);
    }

    @Override
    public long getTimeout() {
        // 180000 ms is three minutes.
        return 180000L;
    }
}
