/*
 * Startup step that asks the device for its network interfaces, stores the external and internal
 * interfaces in the shared app state, and passes the external IP to the cast launch manager.
 * execute first calls isRequired, which checks whether the app state lists the network information
 * request as supported. If it is not listed, the step reports itself finished without sending
 * anything. Otherwise it sends the request asynchronously. Only a successful, uncancelled response
 * sets completed and calls the callback; a timeout or error just clears running.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request2.NetworkInformationRequest;
import com.selnobex.seagatemedia.data.response.NetworkInterfacesResponse;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;

import java.util.logging.Level;

public class CastIpTask extends StartupTask {

    public CastIpTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // Skipping still sets completed and calls finished, so the caller treats an unsupported
        // request as a step that is already done.
        if (!isRequired()) {
            AppLogger.getInstance().log(Level.WARNING,
                    "------" + getClass().getSimpleName()
                            + " NOT required after service status call, marking as completed");
            completed = true;
            callback.finished(this);
            running = false;
            return;
        }

        // Stops a second request from starting while one is outstanding. The isRequired check
        // comes first, so an unsupported step reports finished even while running is set.
        if (running) {
            return;
        }

        AppLogger.getInstance().log(Level.WARNING, "--------Starting " + this.getClass().getSimpleName());
        running = true;

        task = new NetworkInformationRequest();
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (NetworkInterfacesResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (NetworkInterfacesResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (NetworkInterfacesResponse) response);
            }

            public void handleSuccess(int desiredArgument, NetworkInterfacesResponse response) {
                // A response that arrives after cancellation leaves app state alone and does not
                // call the callback.
                if (!cancelled) {
                    businessManager.appState.setExternalInterface(response.getExternalInterface());
                    businessManager.appState.setInternalInterface(response.getInternalInterface());

                    // The IP is read back from app state after being stored. It is pushed to the
                    // cast manager only when the response carried an external interface.
                    if (response.getExternalInterface() != null) {
                        CastLaunchManager.getInstance().setExternalIpForDirectConcurrentMode(businessManager.appState.getExternalInterface().getIpAddress());
                    }

                    completed = true;
                    callback.finished(CastIpTask.this);
                    running = false;
                }
            }

            // Timeout and error leave completed false and skip the callback. Clearing running lets
            // a later execute call send the request again.
            public void handleTimeout(int desiredArgument, NetworkInterfacesResponse response) {
                running = false;
            }

            public void handleError(int desiredArgument, NetworkInterfacesResponse response) {
                running = false;
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // The step is needed only when the app state reports NetworkInformationRequest as
        // supported.
        return businessManager.appState.isRequestSupported(NetworkInformationRequest.class);
    }
}
