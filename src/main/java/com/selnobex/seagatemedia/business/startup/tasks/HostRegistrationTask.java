/*
 * Downloads a file from the address given at construction when storage permission is granted, and
 * reports to the callback on every outcome. completed is set only on a successful response.
 * Without permission, finished is called at once and nothing is downloaded. The request is kept in
 * a local variable rather than in task, so cancel finds no request to stop. The cancelled flag and
 * dependencies are not consulted.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.request2.FileDownloadTask;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class HostRegistrationTask extends StartupTask{
    private String deviceAddress;
    public HostRegistrationTask(BusinessManager businessManager, String deviceAddress) {
        super(businessManager);
        this.deviceAddress = deviceAddress;
    }

    @Override
    public void execute(final TaskCallback callback) {
        if (PermissionManager.isStorageGranted()) {
            // The same address supplies both the URL and, through MediaUtils2.getDecodedFileName,
            // the file name.
            String encodedName = MediaUtils2.getDecodedFileName(deviceAddress);
            DownloadFile file = new DownloadFile();
            file.setUrl(deviceAddress);
            file.setFileName(encodedName);

            DownloadTask downloadTask = new DownloadTask(file);
            // Wraps the DownloadTask in a FileDownloadTask, whose listener receives the outcome.
            FileDownloadTask hostRegistrationTask = new FileDownloadTask(downloadTask);
            hostRegistrationTask.addListener(new ResponseListener2() {
                @Override
                public void onResponseReceived(int requestType, Object response) {
                    completed = true;
                    callback.finished(HostRegistrationTask.this);
                }

                @Override
                public void timeout(int requestType, Object response) {
                    callback.finished(HostRegistrationTask.this);
                }

                @Override
                public void error(int requestType, Object error) {
                    callback.finished(HostRegistrationTask.this);
                }
            });
            hostRegistrationTask.executeTaskAsync();
        } else {
            // completed stays false on this path.
            callback.finished(this);
        }
    }

    @Override
    public boolean isRequired() {
        return false;
    }
}
