/*
 * Startup step that fetches the service status with detail and copies the client list,
 * authentication type and database version into the app state. It then notifies listeners that the
 * database info changed. It has no dependency or support check: isRequired always returns true and
 * execute always sends the request. Only success sets completed. A timeout or error still calls
 * the callback but leaves the step not completed. getTimeout returns 180000 ms.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.types.AuthType;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest3;
import com.selnobex.seagatemedia.data.response.InfoStatusDetailResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

public class DatabaseInfoTask extends StartupTask {

    public DatabaseInfoTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // This class never sets or clears running.
        AppLogger.getInstance().log(Level.WARNING, "--------Starting " + this.getClass().getSimpleName());
        task = new ServiceStatusRequest3();
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (InfoStatusDetailResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (InfoStatusDetailResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (InfoStatusDetailResponse) response);
            }

            public void handleSuccess(int desiredArgument, InfoStatusDetailResponse response) {
                if (!cancelled) {
                    // The client list and encryption value both come from the response's device
                    // status. The encryption value is turned into an AuthType through
                    // AuthType.fromValue.
                    businessManager.appState.setClients(response.getDeviceStatus().getClients());
                    businessManager.appState.setAuthType(AuthType.fromValue(response.getDeviceStatus().getEncryption()));
                    businessManager.appState.setDbVersion(response.getInfo().getDbVersion());
                    // The notification comes after all three values are stored, so listeners read
                    // a complete set.
                    businessManager.notificationCenter.onDatabaseInfoChanged();
                    completed = true;
                    callback.finished(DatabaseInfoTask.this);
                }
            }

            // Calls finished without setting completed, so the caller hears back while the step
            // still counts as not completed.
            public void handleTimeout(int desiredArgument, InfoStatusDetailResponse response) {
                if (!cancelled) {
                    callback.finished(DatabaseInfoTask.this);
                }
            }

            // Treated the same as a timeout: reported finished but not marked completed.
            public void handleError(int desiredArgument, InfoStatusDetailResponse response) {
                if (!cancelled) {
                    callback.finished(DatabaseInfoTask.this);
                }
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        return true;
    }

    @Override
    public long getTimeout() {
        // 180000 ms is three minutes.
        return 180000L;
    }
}
