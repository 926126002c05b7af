/*
 * Queues downloads of the selected remote files after checking storage permission and free space.
 * perform adds up the bytes still owed by active downloads and by the selected items. Only when
 * the device has more than that free does it move to a background thread. There each item gets a
 * new or reset DownloadFile, which is either started at once or marked pending, with different
 * limits for WAN and LAN. loadQueue can fill the selection from a saved transfer batch beforehand,
 * and the downloads created or restarted are tagged with that batch id.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.businesscommon.TransferBatch;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.RemoteFile;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class DownloadEnqueueTask extends FileOperation {

    /**
     * Batch id stamped on each created or restarted download; it stays -1 unless loadQueue ran
     * first.
     */
    private int queueId = -1;

    /**
     * The id is kept even when no batch is found, and then the selection is unchanged. The batch's
     * files are appended, so earlier selections stay.
     */
    public void loadQueue(int queueId) {
        this.queueId = queueId;
        TransferBatch queue = ServiceLocator.get(TransferBatchManager.class).getBatch(queueId);
        if (queue != null) {
            selectedItems.addAll(queue.getRemoteFiles());
        }
    }

    @Override
    protected void perform() {
        // Two copies of the selection: toEnqueue feeds the size count on the calling thread, and
        // toEnqueue2 is read by the worker thread.
        final List<FileEntry> toEnqueue = new ArrayList<FileEntry>(selectedItems.size());
        final List<FileEntry> toEnqueue2 = new ArrayList<FileEntry>(selectedItems.size());
        final List<DownloadFile> downloads = new ArrayList<DownloadFile>();
        toEnqueue.addAll(selectedItems);
        toEnqueue2.addAll(selectedItems);
        long size = 0;

        // Without storage permission, the permission request is shown on the UI thread and perform
        // returns with nothing queued.
        if (!PermissionManager.isStorageGranted()) {
            final Activity screen = BaseActivity.getCurrentScreen();
            if (screen != null) {
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PermissionManager.askForPermission(screen, PermissionGroup.STORAGE);
                    }
                });
            }
            return;
        }

        DownloadFileStore fileStore = ServiceLocator.get(DownloadFileStore.class);

        // Bytes still to download, for the free space check below
        for (DownloadFile downloadFile : (List<DownloadFile>) fileStore.removeOrphanTransfers(fileStore.getItems())) {
            // Only NOT_STARTED, PAUSED and IN_PROGRESS records count, each by size minus offset,
            // so size 100 with offset 40 adds 60. These records are kept in downloads for the
            // duplicate check below.
            if (downloadFile != null
                    && (downloadFile.getState() == TransferState.IN_PROGRESS
                    || downloadFile.getState() == TransferState.NOT_STARTED
                    || downloadFile.getState() == TransferState.PAUSED)) {
                size += downloadFile.getSize() - downloadFile.getOffset();
                downloads.add(downloadFile);
            }
        }
        // An item with no task holder adds its full size. An item whose DownloadFile holder has
        // the same path as a counted download, ignoring case, adds nothing. Otherwise an
        // unfinished holder adds size minus offset. Example: a new 50-byte item on top of the 60
        // above gives 110.
        for (int i = 0; i < toEnqueue.size(); i++) {
            FileEntry item = toEnqueue.get(i);
            if (item.getTaskHolder() == null) {
                size += ((RemoteFile) item).getSizeBytes();
            } else {
                boolean same = false;
                for (DownloadFile download : downloads) {
                    if (item.getTaskHolder() instanceof DownloadFile
                            && download.getFilePath().equalsIgnoreCase(((DownloadFile) item.getTaskHolder()).getFilePath())) {
                        same = true;
                    }
                }
                if (!same && item.getTaskHolder().getState() != TransferState.FINISHED) {
                    size += ((RemoteFile) item).getSizeBytes() - ((DownloadFile) item.getTaskHolder()).getOffset();
                }
            }
        }

        BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
        businessManager.transferManager.refresh();

        // The comparison is strict, so free space exactly equal to size takes the disk-full
        // branch.
        if (SecondaryStorageDetector.getAvailableBytesForPath() > size) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                    // If either flag is true, every download is marked as a WAN transfer and the
                    // one-at-a-time start rule below applies.
                    boolean isLANReachable = businessManager.sourceHelper.isWanEnabled();
                    boolean isLANUnReachable = businessManager.sourceHelper.isWanOnly();
                    List<DownloadFile> tasksToExecute = new ArrayList<DownloadFile>();
                    List<DownloadFile> downloadList = new ArrayList<DownloadFile>();

                    for (FileEntry item : toEnqueue2) {
                        DownloadFile download = null;
                        // A holder that the store reports as orphaned is removed, and the item is
                        // then handled as if it had none.
                        if (item.getTaskHolder() != null &&
                                item.getTaskHolder() instanceof DownloadFile) {
                            download = (DownloadFile) item.getTaskHolder();
                            if (download != null && ServiceLocator.get(DownloadFileStore.class)
                                    .isOrphanTransfer(download)) {
                                download.remove();
                                download = null;
                            }
                        }

                        // Downloads that are in progress, paused or finished are left untouched.
                        // Only missing, FAILED or NOT_STARTED downloads are enqueued.
                        boolean startDownload = false;
                        if (download != null && ((download.getState() == TransferState.FAILED) ||
                                (download.getState() == TransferState.NOT_STARTED))) {
                            startDownload = true;
                        }

                        if (download == null || startDownload) {
                            if (download == null) {
                                download = new DownloadFile();
                                download.setServerId(ServiceLocator.get(BusinessManager.class).appState.getServerId());
                                download.setFilePath(item.getPath());
                                download.setFileName(item.getName());
                                download.setSize(((RemoteFile) item).getSizeBytes());
                                download.setWanTransfer(isLANReachable || isLANUnReachable);
                                download.setEntryType(item.getClass().getSimpleName());
                                download.setRemoteId(((RemoteFile) item).getRemoteId());
                                // updateForSameFileDifferentUrl may return a different record than
                                // the one passed in, so its result is what the item holds. Only
                                // these new records go into downloadList.
                                download = ServiceLocator.get(DownloadFileStore.class).
                                        updateForSameFileDifferentUrl(item, download);
                                item.setTaskHolder(download);
                                downloadList.add(download);
                            }
                            // A failed download restarts from byte 0 as NOT_STARTED. Its fields
                            // are refreshed from the item and written back with update.
                            if (download.getState() == TransferState.FAILED) {
                                String serverId = ServiceLocator.get(BusinessManager.class).appState.getServerId();
                                download.setState(TransferState.NOT_STARTED);
                                download.setResumable(true);
                                download.setInPending(false);
                                download.setCanceled(false);
                                download.setOffset(0L);
                                download.setServerId(serverId);
                                download.setFilePath(item.getPath());
                                download.setFileName(item.getName());
                                download.setSize(((RemoteFile) item).getSizeBytes());
                                download.setWanTransfer(isLANReachable || isLANUnReachable);
                                download.setEntryType(item.getClass().getSimpleName());
                                download.setRemoteId(((RemoteFile) item).getRemoteId());
                                download = ServiceLocator.get(DownloadFileStore.class).
                                        updateForSameFileDifferentUrl(item, download);
                                item.setTaskHolder(download);
                                download.update();
                            }
                            // Both values are set before the save calls below, in the pending path
                            // and in the start path alike.
                            download.setQueueId(queueId);
                            download.setProgress(item.getProgress2());

                            // On WAN at most one download starts per call: the first one that
                            // shouldWaitOnWan lets through. Every other one is saved as pending
                            // and queued.
                            if (isLANReachable || isLANUnReachable) {
                                // Wan or wanOnly are enabled
                                if (ServiceLocator.get(DownloadFileStore.class).shouldWaitOnWan(download)
                                        || tasksToExecute.size() >= 1) {
                                    // There is already a transfer running on wan
                                    // We will add this transfer in pending for now
                                    download.setInPending(true);
                                    download.save();
                                    download.addInQueue();
                                } else {
                                    tasksToExecute.add(download);
                                }
                            } else {
                                // On LAN the size > 5 test lets up to six downloads start
                                // directly. The seventh eligible item sees six in tasksToExecute
                                // and becomes pending, as does any item that shouldWaitOnLan holds
                                // back.
                                if (ServiceLocator.get(DownloadFileStore.class).shouldWaitOnLan(download)
                                        || tasksToExecute.size() > 5) {
                                    download.setInPending(true);
                                    download.save();
                                    download.addInQueue();
                                } else {
                                    tasksToExecute.add(download);
                                }
                            }
                        }
                    }
                    // Only the newly created downloads are checked against each other for
                    // duplicate names, and the store's duplicate-name index is reset once all are
                    // checked.
                    for (DownloadFile dFile : downloadList) {
                        ServiceLocator.get(DownloadFileStore.class).
                                updateIfDuplicateNamesDifferentUrlExists(dFile, downloadList);
                    }
                    ServiceLocator.get(DownloadFileStore.class)
                            .resetDuplicatedNameIndex();
                    // Direct-start downloads are saved and queued only here, after the
                    // duplicate-name pass. Each is then started if the store returns a task for
                    // it.
                    for (DownloadFile download : tasksToExecute) {
                        download.setInPending(false);
                        download.save();
                        download.addInQueue();
                        TransferControl task = ServiceLocator.get(DownloadFileStore.class).getTask(download);
                        if (task != null) {
                            task.start();
                        }
                    }
                }
            }).start();
        } else {
            // When free space is too low, a long toast with the disk-full message is shown on the
            // UI thread and nothing is queued.
            final Activity screen = BaseActivity.getCurrentScreen();
            if (screen != null) {
                screen.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(screen, BaseActivity.getCurrentScreen()
                                .getString(R.string.cirrus_disk_full_alert_dialog_message),
                                Toast.LENGTH_LONG).show();
                    }

                });
            }
        }
    }

    @Override
    public boolean runsInBackground() {
        // The slow part already runs on its own thread inside perform.
        return false;
    }
}
