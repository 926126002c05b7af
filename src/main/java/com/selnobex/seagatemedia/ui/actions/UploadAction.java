/*
 * Starts uploads for the selected entries after checking storage permission and that a proxy is
 * available. An entry is skipped when MediaUtils2.isOtherDownloadInProgress returns true for it,
 * or when its task record is a DownloadFile not in FINISHED; otherwise an UploadFile is reused or
 * created, saved and started. After the loop, toasts warn about a proxy over mobile data or a
 * partial upload, and event 67 is dispatched when any entry was skipped for an unfinished
 * download.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.content.Context;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.List;

public class UploadAction extends FileOperation {
    @Override
    protected void perform() {
        // An empty selection only shows the no-items toast.
        if (selectedItems.size() > 0) {
            boolean hasProxy = ServiceLocator
                    .get(BusinessManager.class)
                    .sourceHelper
                    .hasProxy();
            if (PermissionManager.isStorageGranted()) {
                // With permission but no proxy the method returns without uploading or showing
                // anything.
                if (hasProxy) {
                    ServiceLocator.get(BusinessManager.class)
                            .transferManager
                            .refresh();
                    uploadItems(selectedItems);
                }
            } else {
                PermissionManager.showNotGrantedToast(
                        ServiceLocator.get(SMApplication.class)
                                .getApplicationContext(),
                        PermissionGroup.STORAGE);
            }
        } else {
            Toast.makeText(ServiceLocator.get(SMApplication.class)
                    .getApplicationContext(), R.string.no_items_to_upload, Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadItems(List<FileEntry> selectedItems) {
        boolean allowed = false;
        boolean downloadInProgress = false;
        boolean partialFiles = false;

        for (FileEntry entry : selectedItems) {
            // The entry's own task holder takes precedence; the download store is consulted only
            // when none is attached.
            TaskHolder history = entry.getTaskHolder();
            if (history == null) {
                history = ServiceLocator
                        .get(DownloadFileStore.class)
                        .getDownloadTransferHistory(entry);
            }
            // When this returns true the entry is skipped and counted for the partial-upload
            // toast; the local-path flag and the device id feed into that check.
            boolean allowedToUpload = MediaUtils2.isOtherDownloadInProgress(
                    history,
                    entry.isLocalPath(),
                    ServiceLocator.get(BusinessManager.class)
                            .appState
                            .getDeviceId());

            if (allowedToUpload) {
                downloadInProgress = true;
                continue;
            }

            // Any DownloadFile state other than FINISHED counts, FAILED included. Once an earlier
            // entry has set downloadInProgress, this check still skips later entries.
            boolean fileInProgress = history != null
                    && DownloadFile.class.isInstance(history)
                    && (history.getState() != TransferControl.TransferState.FINISHED ||
                    history.getState() == TransferControl.TransferState.FAILED);
            if (fileInProgress) {
                partialFiles = true;
                continue;
            }
            // From here the entry is uploaded: an UploadFile record is reset to NOT_STARTED and
            // reused, while a finished DownloadFile or no record leads to a new UploadFile built
            // from the device id and entry path and attached to the entry.
            allowed = true;
            UploadFile uploadFile;
            if (history != null && UploadFile.class.isInstance(history)) {
                uploadFile = (UploadFile) history;
                uploadFile.setState(TransferControl.TransferState.NOT_STARTED);
            } else {
                String operation = ServiceLocator
                        .get(BusinessManager.class)
                        .appState
                        .getDeviceId();
                uploadFile = new UploadFile(operation, entry.getPath());
                entry.setTaskHolder(uploadFile);
            }
            // The record is saved before the store is asked for its task; a null task leaves the
            // record saved but not started.
            uploadFile.save();
            TransferControl upload = ServiceLocator
                    .get(UploadFileStore.class)
                    .getTask(uploadFile);
            if (upload != null) {
                upload.start();
            }
        }
        // The proxy warning appears only if at least one entry reached the upload step on a mobile
        // connection that uses a proxy, and only after those uploads were started.
        if (allowed) {
            NetworkType networkType = ServiceLocator
                    .get(BusinessManager.class)
                    .networkMonitor
                    .getNetworkType();
            if (networkType == NetworkType.Mobile) {
                boolean usesProxy = MediaUtils2.usesProxy(ServiceLocator
                        .get(BusinessManager.class)
                        .sourceHelper.getConnectionInfo());
                if (usesProxy) {
                    showProxyWarning();
                }
            }
        }
        // The skip flags are reported independently, so one call can show the partial-upload toast
        // and also dispatch 67.
        if (downloadInProgress) {
            showPartialUploadMessage();
        }
        if (partialFiles) {
            ServiceLocator
                    .get(EventDispatcher.class)
                    .dispatch(67);
        }
    }

    private void showProxyWarning() {
        Context context = ServiceLocator
                .get(SMApplication.class)
                .getApplicationContext();
        Toast
                .makeText(context, R.string.proxy_over_mobile_connection_warn,
                        Toast.LENGTH_LONG)
                .show();
    }

    private void showPartialUploadMessage() {
        Context context = ServiceLocator
                .get(SMApplication.class)
                .getApplicationContext();
        Toast
                .makeText(context, R.string.cirrus_upload_partial_file_message,
                        Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Reports false for background running; perform calls uploadItems on the calling thread.
     */
    @Override
    public boolean runsInBackground() {
        return false;
    }
}
