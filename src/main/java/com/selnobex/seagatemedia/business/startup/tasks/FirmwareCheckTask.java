/*
 * Startup step that asks the device for its status and info, copies clients, encryption and
 * version fields into the shared app state, and identifies the firmware through FirmwareManager.
 * After a successful, uncancelled response it reports completion to the callback. It then decides
 * whether to save the latest version, upload an already downloaded firmware file, or flag that an
 * update is available. Timeout and error are received but do nothing, so the callback is reached
 * only on success.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.types.AuthType;
import com.selnobex.seagatemedia.businesscommon.store.DataStorage;
import com.selnobex.seagatemedia.businesscommon.store.FwFile;
import com.selnobex.seagatemedia.data.beans.xml.Dict;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest3;
import com.selnobex.seagatemedia.data.response.InfoStatusDetailResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.util.logging.Level;

public class FirmwareCheckTask extends StartupTask {

    public FirmwareCheckTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        AppLogger.getInstance()
                 .log(Level.WARNING, "--------Starting " + getClass().getSimpleName());

        task = new ServiceStatusRequest3();

        // The listener is attached before executeTaskAsync, so no reply can arrive before it is in
        // place.
        task.addListener(new ResponseListener2() {
            @Override
            public void timeout(int taskId, Object object) {
                handleTimeout(taskId, (InfoStatusDetailResponse) object);
            }

            @Override
            public void error(int taskId, Object object) {
                handleError(taskId, (InfoStatusDetailResponse) object);
            }

            @Override
            public void onResponseReceived(int taskId, Object object) {
                handleSuccess(taskId, (InfoStatusDetailResponse) object);
            }

            public void handleSuccess(int taskId, InfoStatusDetailResponse response) {
                // If cancellation was set before the reply arrives, the reply is discarded and
                // nothing is written to app state.
                if (!cancelled) {
                    businessManager.appState.setClients(response.getDeviceStatus()
                                                           .getClients());
                    // Encryption arrives as a raw value and is mapped through AuthType.fromValue.
                    businessManager.appState.setEncryption(AuthType.fromValue(response.getDeviceStatus()
                                                                                 .getEncryption()));

                    // The revision, not the version field, is used as the latest version for the
                    // rest of this method.
                    String latestVersion = response.getInfo()
                                                   .getRevision();
                    businessManager.appState.setRevision(latestVersion);
                    businessManager.appState.setPicVersion(response.getInfo()
                                                              .getPicVersion());
                    businessManager.appState.setVersion(response.getInfo()
                                                           .getVersion());
                    businessManager.appState.setDbVersion(response.getInfo()
                                                             .getDbVersion());
                    businessManager.appState.setUid(response.getInfo()
                                                       .getUid());

                    // detect FW type
                    String version = response.getInfo()
                                             .getVersion();

                    FirmwareManager.detectFirmware(version,
                                                   latestVersion,
                                                   response.getInfo()
                                                           .getPicVersion());
                    // The revision is passed to FirmwareManager only when it differs from the
                    // default version string in the resources.
                    if (!latestVersion.equals(businessManager.getString(R.string.cumulus_default_version))) {
                        FirmwareManager.setVersion(latestVersion);
                    }

                    businessManager.notificationCenter.refresh();

                    // Cancellation is checked again because the state updates and the notification
                    // refresh ran in between.
                    if (!cancelled) {
                        completed = true;
                        // Completion is reported before checkVersionUpdate, so the callback does
                        // not wait for the save or upload work.
                        callback.finished(FirmwareCheckTask.this);
                        checkVersionUpdate(latestVersion);
                    }
                }
            }

            public void handleTimeout(int taskId, InfoStatusDetailResponse response) {}

            public void handleError(int taskId, InfoStatusDetailResponse response) {}
        });
        task.executeTaskAsync();
    }

    /**
     * Requires appState to have a current device, whose name is stored with the device id in the
     * firmware record.
     */
    public void saveLatestVersion(String version) {
        FwFile file = new FwFile();

        String deviceId = businessManager.appState.getDeviceId();
        file.setDeviceId(deviceId);
        file.setDeviceName(businessManager.appState.getCurrentDevice()
                                              .getName());
        file.setLatestVersion(version);

        // to perform firmware check
        file.setLastCheck(0L);

        DataStorage dataStorage = ServiceLocator.get(DataStorage.class);
        dataStorage.saveFwFile(file);
    }

    /**
     * Counts the firmware as downloaded only when storage permission is granted, the file exists
     * at storageDir/otherFolder/fileName, and its MD5 equals the expected one. A null MD5 result
     * counts as not downloaded.
     */
    private boolean isFirmwareDownloaded() {
        String fileName = FirmwareManager.getFirmwarePath();
        String correctMd5 = FirmwareManager.getFirmwareMd5();
        String filePath =
                MediaUtils2.getStorageDir() + "/" + StorageFolder.FOLDER_OTHER.getFolderName() +
                "/" +
                fileName;
        File firmwareFile = new File(filePath);

        // without storage permission the firmware counts as not downloaded
        if (PermissionManager.isStorageGranted() && firmwareFile.exists()) {
            String fileMd5 = MediaUtils2.computeMd5(filePath);

            if (fileMd5 != null && fileMd5.equals(correctMd5)) {
                return true;
            }
        }
        return false;
    }

    private void checkVersionUpdate(String latestVersion) {
        String firmwarePath = FirmwareManager.getFirmwarePath();

        boolean doSaveLatestVersion = false;
        // The version is saved only for wireless firmware that is not Cumulus. Every other
        // combination leaves the flag false.
        if (FirmwareManager.isSeagateWireless()) {
            doSaveLatestVersion = !FirmwareManager.isCumulus();
        }

        if (doSaveLatestVersion) {
            saveLatestVersion(latestVersion);
        }

        if (isFirmwareDownloaded()) {
            // firmware is downloaded - check for version update

            AppPreferences preferences = ServiceLocator.get(AppPreferences.class);
            // A stored version entry takes precedence. Without one, the file key derived from the
            // latest revision is compared instead.
            Dict dict = preferences.loadLatestFirmwareVersion();

            if (dict != null) {
                String newVersion = dict.getNewVersion();

                // Upload happens only when the candidate version is newer; otherwise the check
                // ends here.
                if (FirmwareManager.isNewerVersion(newVersion)) {
                    businessManager.businessLogicMisc.uploadFirmware(firmwarePath);
                }
            } else {
                if (FirmwareManager.isNewerVersion(FirmwareManager.getFirmwareFileKey(latestVersion))) {
                    businessManager.businessLogicMisc.uploadFirmware(firmwarePath);
                }
            }
        } else {
            // firmware must be downloaded
            businessManager.notificationCenter.updateFirmwareUpdateAvailable(true);
        }
    }

    @Override
    public boolean isRequired() {
        // Reports itself as required unconditionally.
        return true;
    }
}
