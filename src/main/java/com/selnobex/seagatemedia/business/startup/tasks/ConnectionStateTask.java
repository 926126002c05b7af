/*
 * Startup step that reads the device's security status and stores it in the app state as the power
 * state. execute does nothing until the inherited dependencies report completed. When the request
 * is unsupported, it marks the step completed without sending anything. Otherwise it sends the
 * request asynchronously. Success, timeout and error each end the step with running false,
 * completed true and the callback called. A failed call stores PowerState.UNDETERMINED, so a power
 * state is always set once the step finishes uncancelled.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.types.PowerState;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request2.NetworkSecurityStatusRequest;
import com.selnobex.seagatemedia.data.response.SecurityStatusResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

public class ConnectionStateTask extends StartupTask {

    public ConnectionStateTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // Returns without touching any flag or calling the callback, so execute must be called
        // again once dependencies finish.
        if (!dependenciesCompleted()) {
            AppLogger.getInstance().log(Level.INFO,
                    "------skipping---not all dependencies completed for "
                            + getClass().getSimpleName());
            return;
        }

        // When unsupported, the step is marked completed and reported finished, so later steps
        // that depend on it are not blocked.
        if (!isRequired()) {
            AppLogger.getInstance().log(Level.INFO, "------" + getClass().getSimpleName()
                    + " NOT required marking as completed");
            completed = true;
            running = false;
            callback.finished(ConnectionStateTask.this);
            return;
        }

        AppLogger.getInstance().log(Level.INFO, "--------Starting " + this.getClass().getSimpleName());
        // running is set only after both guards pass, so neither early return leaves it set.
        running = true;

        task = new NetworkSecurityStatusRequest();
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (SecurityStatusResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (SecurityStatusResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (SecurityStatusResponse) response);
            }

            public void handleSuccess(int desiredArgument, SecurityStatusResponse response) {
                // The flags are updated before app state and the callback, so anything the
                // callback triggers already sees this step as completed.
                if (!cancelled) {
                    running = false;
                    completed = true;
                    // The response's security value becomes the app's power state.
                    businessManager.appState.setPowerState(response.getSecurity());
                    callback.finished(ConnectionStateTask.this);
                }
            }

            // A timeout completes the step just as success does, but with an unknown power state,
            // so startup never waits on this request.
            public void handleTimeout(int desiredArgument, SecurityStatusResponse response) {
                if (!cancelled) {
                    running = false;
                    completed = true;
                    businessManager.appState.setPowerState(PowerState.UNDETERMINED);
                    callback.finished(ConnectionStateTask.this);
                }
            }

            // Handled the same way as a timeout: the step is completed with
            // PowerState.UNDETERMINED.
            public void handleError(int desiredArgument, SecurityStatusResponse response) {
                if (!cancelled) {
                    running = false;
                    completed = true;
                    businessManager.appState.setPowerState(PowerState.UNDETERMINED);
                    callback.finished(ConnectionStateTask.this);
                }
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // Required only when the app state reports NetworkSecurityStatusRequest as supported.
        return businessManager.appState.isRequestSupported(NetworkSecurityStatusRequest.class);
    }

}
