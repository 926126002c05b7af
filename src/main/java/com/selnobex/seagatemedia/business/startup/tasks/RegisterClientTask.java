/*
 * Startup step that registers this client with the device, sending the handset model, and reports
 * back to the startup callback. Success, timeout and error all call finished unless the task was
 * cancelled, so startup proceeds in every outcome. Only success sets completed, which separates a
 * real registration from a failed attempt.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import android.os.Build;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.RegisterClientRequest;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

public class RegisterClientTask extends StartupTask {

    public RegisterClientTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // Build.MODEL is the model name the platform reports for this handset.
        task = new RegisterClientRequest(Build.MODEL);

        task.addListener(new ResponseListener2() {
            @Override
            public void timeout(int taskId, Object object) {
                handleTimeout(taskId, (ApiResponse) object);
            }

            @Override
            public void error(int taskId, Object object) {
                handleError(taskId, (ApiResponse) object);
            }

            @Override
            public void onResponseReceived(int taskId, Object object) {
                handleSuccess(taskId, (ApiResponse) object);
            }

            public void handleSuccess(int taskId, ApiResponse response) {
                if (!cancelled) {
                    // The callback runs before completed is set to true, so anything it reads from
                    // the task here still sees the old value.
                    callback.finished(RegisterClientTask.this);
                    completed = true;
                    AppLogger.getInstance()
                             .log(Level.INFO, "RegisterClientTask: success.");
                }
            }

            public void handleTimeout(int taskId, ApiResponse response) {
                if (!cancelled) {
                    AppLogger.getInstance()
                             .log(Level.INFO, "RegisterClientTask: timeout.");
                    // A timeout still finishes the task but leaves completed false.
                    callback.finished(RegisterClientTask.this);
                }
            }

            public void handleError(int taskId, ApiResponse response) {
                if (!cancelled) {
                    AppLogger.getInstance()
                             .log(Level.INFO, "RegisterClientTask: error.");
                    // An error is treated like a timeout: it is logged, finished is called, and
                    // completed stays false.
                    callback.finished(RegisterClientTask.this);
                }
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // Required exactly when appState reports RegisterClientRequest as registered.
        return businessManager.appState.isRegistered(RegisterClientRequest.class);
    }
}
