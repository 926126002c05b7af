/*
 * Startup step that requests SMS capabilities and stores them in app state, with the task itself
 * acting as the response listener. It starts only once its dependencies have completed, and it
 * keeps a running flag around the request. Only success calls the saved callback; timeout and
 * error log a message and clear running without calling it.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request2.SmsCapabilitiesRequest;
import com.selnobex.seagatemedia.data.response.SmsCapabilitiesResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

public class ServerStatusTask extends StartupTask implements ResponseListener2 {

    private static final String TAG = "w";

    /**
     * Kept from execute so that the listener methods, which run later, can reach it. It stays null
     * if execute returned early.
     */
    private TaskCallback callback;

    public ServerStatusTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(TaskCallback callback) {
        // Returning here leaves running false and never calls the callback.
        if (!dependenciesCompleted()) {
            AppLogger.getInstance()
                     .logWithTag(TAG,
                                 Level.WARNING,
                                 "------skipping---not all dependencies completed");
            return;
        }

        AppLogger.getInstance()
                 .logWithTag(TAG, Level.FINE, "startTask");

        this.callback = callback;
        // Set before the request starts, so running is true while a reply is pending.
        running = true;

        task = new SmsCapabilitiesRequest();
        // Registered before executeTaskAsync, so the reply reaches error, onResponseReceived or
        // timeout below.
        task.addListener(this);
        task.executeTaskAsync();
    }

    @Override
    public void error(int taskId, Object object) {
        handleError(taskId, (SmsCapabilitiesResponse) object);
    }

    @Override
    public void onResponseReceived(int taskId, Object object) {
        handleSuccess(taskId, (SmsCapabilitiesResponse) object);
    }

    @Override
    public void timeout(int taskId, Object object) {
        handleTimeout(taskId, (SmsCapabilitiesResponse) object);
    }

    public void handleSuccess(int taskId, SmsCapabilitiesResponse response) {
        // A cancelled task ignores the reply, and running then stays true.
        if (!cancelled) {
            businessManager.appState.setSmsCapabilities(response.getSmsCapabilities());
            completed = true;
            callback.finished(this);
            running = false;
        }
    }

    public void handleTimeout(int taskId, SmsCapabilitiesResponse response) {
        AppLogger.getInstance()
                 .logWithTag(TAG, Level.WARNING, "timeout");
        // Clears running without calling the callback or setting completed.
        running = false;
    }

    public void handleError(int taskId, SmsCapabilitiesResponse response) {
        // The logged message comes from the response object passed to error.
        AppLogger.getInstance()
                 .logWithTag(TAG, Level.SEVERE, response.getErrorMessage());
        running = false;
    }

    @Override
    public boolean isRequired() {
        return true;
    }
}
