/*
 * Renames a local file in place on a background thread, keeping its extension and replacing only
 * the base name with the name field. It refuses while a download or upload record for the item is
 * neither FINISHED nor FAILED. Otherwise it renames on disk, points those records at the new file,
 * asks the media scanner to index the new path and reports the outcome with a toast; only success
 * dispatches event 57 on messageBus.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.display.FileOperationMessage;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.io.File;
import java.util.logging.Level;

public class RenameFileAction extends ItemAction {
    @Override
    public void perform() {
        final FileEntry item = getItem();
        // An absent item or empty name returns before any thread starts, with no toast.
        if (item == null || TextUtils.isEmpty(name)) {
            return;
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String path = item.getPath();
                File file = new File(path);
                // Taken before the existence check so every failure toast can name the original
                // file.
                String oldFileName = MediaUtils2.getFileName(file.getAbsolutePath(), file.isDirectory());
                if (file.exists()) {
                    AppLogger.getInstance().log(Level.INFO, "file exists - rename: " + path);
                    DownloadFileStore downloadFileStore =
                            ServiceLocator.get(DownloadFileStore.class);
                    DownloadFile history = downloadFileStore.getDownloadTransferHistory(item);
                    UploadFileStore uploadFileStore =
                            ServiceLocator.get(UploadFileStore.class);
                    UploadFile uploadHistory = uploadFileStore.getUploadTransferHistory(item);
                    // A transfer counts as running in any state other than FINISHED or FAILED; no
                    // record means not running.
                    boolean downloadInProgress = history != null
                            && (history.getState() != TransferControl.TransferState.FINISHED
                            && history.getState() != TransferControl.TransferState.FAILED);
                    boolean uploadInProgress = uploadHistory != null
                            && (uploadHistory.getState() != TransferControl.TransferState.FINISHED
                            && uploadHistory.getState() != TransferControl.TransferState.FAILED);
                    if (downloadInProgress || uploadInProgress) {
                        AppLogger.getInstance().log(Level.WARNING, "could not rename file, has upload or download operation history" + path);
                        showToast(FileOperationMessage.RENAME_FAILED, oldFileName, name);
                        ServiceLocator.get(EventDispatcher.class).dispatch(67);
                        return;
                    }
                    // The result keeps the original extension: if getFileExtension gives "jpg" for
                    // /sdcard/a/photo.jpg and name is "trip", resultPath is /sdcard/a/trip.jpg. A
                    // path with no parent yields just the name plus extension, which File resolves
                    // against the working directory.
                    String extension = MediaUtils2.getFileExtension(file.getAbsolutePath());
                    String resultPath;
                    if (TextUtils.isEmpty(file.getParent())) {
                        resultPath = name
                                + (TextUtils.isEmpty(extension) ? "" : ("." + extension));
                    } else {
                        resultPath = file.getParent() + "/" + name
                                + (TextUtils.isEmpty(extension) ? "" : ("." + extension));
                    }

                    File dest = new File(resultPath);
                    // Short-circuiting means renameTo runs only when the target is not already
                    // present, so an existing file is not replaced by this action.
                    if (TextUtils.isEmpty(resultPath) || dest.exists()
                            || !file.renameTo(dest)) {
                        AppLogger.getInstance().log(Level.WARNING, "could not rename file"
                                + path);
                        showToast(FileOperationMessage.RENAME_FAILED, oldFileName, name);
                        return;
                    }
                    // The stored records are updated only after a successful rename, so they
                    // follow the file to its new name.
                    if (history != null) {
                        history.setFileName(dest.getName());
                        history.update();
                    }
                    if (uploadHistory != null) {
                        uploadHistory.setFile(dest);
                        uploadHistory.update();
                    }
                    // scanFile works asynchronously; the listener only logs the scanned path and
                    // URI.
                    try {
                        MediaScannerConnection.scanFile(
                                ServiceLocator.get(SMApplication.class)
                                        .getApplicationContext(),
                                new String[]{dest.toString()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        AppLogger.getInstance().logWithDetail(Level.INFO,
                                                "ExternalStorage",
                                                "Scanned " + path + ":");
                                        AppLogger.getInstance().logWithDetail(Level.INFO,
                                                "ExternalStorage",
                                                "-> uri=" + uri);
                                    }
                                });
                    } catch (Exception e) {
                        // a failed media scan does not affect the rename
                    }

                    // Success is the only path that dispatches 57; the refusal for a running
                    // transfer dispatches 67, and the other failures dispatch nothing.
                    showToast(FileOperationMessage.RENAME_ENDED, oldFileName, name);
                    messageBus.dispatch(57);
                } else {
                    // A missing source file only logs and shows the failure toast.
                    AppLogger.getInstance().log(Level.WARNING,
                            "could not rename - file does not exist " + path);
                    showToast(FileOperationMessage.RENAME_FAILED, oldFileName, name);
                }
            }
        })).start();
    }
}
