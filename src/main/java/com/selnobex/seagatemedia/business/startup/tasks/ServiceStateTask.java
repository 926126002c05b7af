/*
 * Startup step that fetches the device's telemetry setting and stores it in the app state as a
 * ToggleState. After a successful response it notifies listeners. The step applies only in
 * CONCURRENT execution mode, and only when the telemetry request is supported. Each uncancelled
 * outcome calls the callback, but completed and running are never changed here.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.types.ExecutionMode;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request2.TelemetryRequest;
import com.selnobex.seagatemedia.data.response.TelemetryResponse;
import com.selnobex.seagatemedia.uicommon.display.ToggleState;

public class ServiceStateTask extends StartupTask {

    public ServiceStateTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // There is no dependency check, so the request is sent as soon as execute is called.
        task = new TelemetryRequest();
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (TelemetryResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (TelemetryResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (TelemetryResponse) response);
            }

            public void handleSuccess(int desiredArgument, TelemetryResponse response) {
                if (!cancelled) {
                    // The integer code is compared with the code of NOT_INITIALIZED, OFF and ON in
                    // turn. A code that matches none leaves the stored state unchanged.
                    if (response.getTelemetry() == ToggleState.NOT_INITIALIZED.getCode()) {
                        businessManager.appState.setTelemetryState(ToggleState.NOT_INITIALIZED);
                    }
                    else if (response.getTelemetry() == ToggleState.OFF.getCode()) {
                        businessManager.appState.setTelemetryState(ToggleState.OFF);
                    }
                    else if (response.getTelemetry() == ToggleState.ON.getCode()) {
                        businessManager.appState.setTelemetryState(ToggleState.ON);
                    }
                    // Listeners are notified even when no state was set because the code matched
                    // nothing.
                    businessManager.notificationCenter.onTelemetryStateChanged();

                    // Reported finished without setting completed.
                    callback.finished(ServiceStateTask.this);
                }
            }

            // Timeout and error only report finished and leave the stored telemetry state as it
            // was.
            public void handleTimeout(int desiredArgument, TelemetryResponse response) {
                if (!cancelled) {
                    callback.finished(ServiceStateTask.this);
                }
            }

            public void handleError(int desiredArgument, TelemetryResponse response) {
                if (!cancelled) {
                    callback.finished(ServiceStateTask.this);
                }
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // A null execution mode fails the first test. Any mode other than CONCURRENT skips the
        // step even when the request is supported.
        return businessManager.appState.getExecutionMode() != null
                && businessManager.appState.getExecutionMode() == ExecutionMode.CONCURRENT
                && businessManager.appState.isRequestSupported(TelemetryRequest.class);
    }
}
