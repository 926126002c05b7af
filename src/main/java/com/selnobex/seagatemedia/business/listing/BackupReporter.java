package com.selnobex.seagatemedia.business.listing;

import android.os.Build;

import com.selnobex.seagatemedia.business.AppState;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.dto.BackupStatus;
import com.selnobex.seagatemedia.business.service.webapi.dto.HttpStatusResponse;
import com.selnobex.seagatemedia.business.service.webapi.jetson.BackupStatusWepApiConsumer;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * The Class BackupReporter builds a BackupStatus report that is sent to the primary server.
 */
public class BackupReporter {

    /** Model id of this device. */
    private String model = Build.MODEL;

    /** Manufacturer id of this device. */
    private String manufacturer = Build.MANUFACTURER;

    /**
     * Report backup status.
     * 
     * @param isBackupEnabled flag indicating if backup is enabled.
     * @param numOfFiles the number of backedup files.
     * @param totalSize the total size of backedup files.
     */
    public void reportBackupStatus(boolean isBackupEnabled, long numOfFiles, long totalSize) {
        // Get business and check whether backup capability is available
        AppState business = getBusiness();
        // Nothing is sent when there is no business state or the primary server lacks the backup
        // status service.
        if (business != null && business.hasServiceNamed(BackupStatusWepApiConsumer.getAssociatedCapability())) {

            // The consumer takes the server address without its http prefix.
            String addreess = MediaUtils2.stripHttpPrefix(business.getPrimaryServer().getAddress());
            // No report is sent without an address.
            if (addreess != null) {
                // Report Status
                sendBackupStatus(addreess, buildBackupStatus(isBackupEnabled, numOfFiles, totalSize));
            }

        }
    }

    /**
     * Sends the BackupStatus object to the external Web Api consumer.
     * 
     * @param status the backup report object.
     */
    private void sendBackupStatus(String address, final BackupStatus status) {
        // Both outcomes only log. No retry is made and the caller never learns the result.
        AsyncResult result = new AsyncResult() {
            @Override
            public void operationCompleted(Object arg) {
                HttpStatusResponse result = (HttpStatusResponse) arg;
                onStatusSet(result);
            }

            /**
             * Callback when backup result was sent succesfully.
             * 
             * @param result the connector result.
             */
            public void onStatusSet(HttpStatusResponse result) {
                AppLogger.getInstance().log(Level.INFO,
                        "Backup status was set to value " + result.completedSuccessfully());
            }

            @Override
            public void operationFailed() {
                AppLogger.getInstance().log(Level.INFO, "BackupStatusWepApiConsumer : Backup status failed ");
            }
        };
        BackupStatusWepApiConsumer backupStatus = new BackupStatusWepApiConsumer(address, status, result);
        // Errors while starting the task are logged and swallowed, so reporting never throws to
        // the caller.
        try {
            backupStatus.executeTaskAsync();
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        }
    }

    /**
     * Builds an object containing the current backup status. This report will be send to the external Web Api
     * consumer.
     * 
     * @param isBackupEnabled flag indicating if backup is enabled.
     * @param numOfFiles the number of backedup files.
     * @param totalSize the total size of backedup files.
     * @return the backup status
     */
    private BackupStatus buildBackupStatus(boolean isBackupEnabled, long numOfFiles, long totalSize) {
        BackupStatus status = new BackupStatus();
        status.status = isBackupEnabled;
        status.deviceName = manufacturer;
        status.deviceModel = model;
        status.itemCount = numOfFiles;
        status.size = totalSize;
        return status;
    }

    /**
     * Gets the business.
     * 
     * @return the business
     */
    private AppState getBusiness() {
        // The caller checks the returned state for null.
        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        return businessManager.appState;
    }
}
