/*
 * Stops every kind of transfer on request: cancelUploads pauses manual uploads, cancelUploadTasks
 * pauses auto-uploads and, for the full list, clears their stored entries, cancelDownloads pauses
 * downloads and cancelBatches pauses and removes batch operations. Each method looks up its store
 * through ServiceLocator. It then pauses the item's registered TransferControl or, when none is
 * registered, a fresh controller built for the item. Most methods also cancel or clear a
 * CacheManager cache, and each dispatches event 96 on the inherited message bus. Downloads and
 * batches are paused on one new thread per item, and only the batch threads are joined. perform
 * does nothing, so the work happens only through the public methods.
 */
package com.selnobex.seagatemedia.ui.actions;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.AutoUploadFile;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFileRegistry;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadController;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.AutoUploadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.data.request2.HttpUploadTask;
import com.selnobex.seagatemedia.data.task.CacheManager;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation that cancels transfers
 */
public class CancelTransfersOperation extends FileOperation {
    /**
     * stop upload tasks
     */
    public void cancelUploads() {
        // The upload cache is cancelled before the loop, so this happens even when the store holds
        // no items.
        CacheManager.cancelUploadCache();
        for (UploadFile task : ServiceLocator.get(UploadFileStore.class).getItems()) {
            // Looked up for every item, not only cancelable ones, because the reset below also
            // uses it.
            TransferControl taskService = ServiceLocator.get(UploadFileStore.class).getTask(task);
            // Items the store reports as not cancelable are left unpaused, yet their operation is
            // still reset below.
            if (ServiceLocator.get(UploadFileStore.class).isCancelable(task)) {
                if (taskService != null) {
                    taskService.pause();
                } else {
                    new UploadController(task).pause();
                }
            }

            // The cast expects every operation registered here to be an HttpUploadTask; an item
            // with no registered controller gets no reset.
            final HttpUploadTask uploadService =
                    taskService != null ? (HttpUploadTask) taskService.getOperation() : null;
            if (uploadService != null) {
                // Each reset runs on its own thread that is never joined, so the method can
                // dispatch its event while resets are still running.
                Thread updateServiceThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadService.resetTransfer();
                    }
                });

                updateServiceThread.start();
            }
        }

        messageBus.dispatch(96);
    }

    /**
     * Clear the uploads
     */
    public void clearUploads() {
        CacheManager.clearAutoUploadCache();
        // Passing null selects the all-items path, which also wipes the stored entries and resets
        // the counters.
        cancelUploadTasks(null);
    }

    /**
     * Stops upload tasks
     * 
     * @param uploads
     *            a list of upload tasks, or null for all of them
     */
    public void cancelUploadTasks(DocumentLists<TaskHolder> uploads) {
        AutoUploadFileStore store = ServiceLocator.get(AutoUploadFileStore.class);

        List<TaskHolder> items = new ArrayList<TaskHolder>();

        // A non-null list whose getItems returns null counts as no list, so everything is
        // cancelled.
        boolean customList = uploads != null && uploads.getItems() != null;

        if (!customList) {
            // Copied into a new list so the loop walks a snapshot of the store's items.
            items.addAll(store.getItems());
        } else {
            // A caller's list is used directly, not copied.
            items = uploads.getItems();
        }

        for (TaskHolder task : items) {
            // Every holder must be an AutoUploadFile, otherwise this cast throws.
            AutoUploadFile file = (AutoUploadFile) task;

            final TransferControl taskService = store.getTask(file);
            if (taskService != null) {
                taskService.pause();
            } else {
                new UploadController(file).pause();
            }

            final HttpUploadTask uploadService =
                    taskService != null ? (HttpUploadTask) taskService.getOperation() : null;
            if (uploadService != null) {
                // Unlike cancelUploads, the reset runs synchronously on the calling thread.
                uploadService.resetTransfer();
            }

        }

        // Only the full cancel clears the database; a partial cancel keeps the stored entries.
        if (!customList) {
            store.clearDBForAllServers();
        }

        messageBus.dispatch(96);

        if (!customList) {
            // Counters and the auto-upload notification are reset only when everything was
            // cancelled, the notification being passed false and two zeros.
            BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
            businessManager.transferManager.getStatusNotifier().resetAllCounters();
            businessManager.notificationCenter.updateAutoUploads(false, 0, 0);
        }
    }

    /**
     * Stop download tasks
     */
    public void cancelDownloads() {
        for (final DownloadFile download : (List<DownloadFile>) ServiceLocator.get(DownloadFileStore.class).getItems()) {

            // The cancelability check and the pause both happen on one new thread per download.
            // These threads are not joined, so the cache, Wi-Fi and event steps below run right
            // away.
            Thread cancelDownlloads = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (ServiceLocator.get(DownloadFileStore.class).isCancelable(download)) {
                        TransferControl downloadService = ServiceLocator.get(
                                DownloadFileStore.class).getTask(download);
                        if (downloadService != null) {
                            downloadService.pause();
                        } else {
                            new DownloadTask(download).pause();
                        }
                    }
                }
            });
            cancelDownlloads.start();
        }

        CacheManager.cancelDownloadCache();
        // Called once after all pause threads are started, not once per item.
        WifiUtil.releaseWifi();

        messageBus.dispatch(57);
        messageBus.dispatch(96);
    }

    /**
     * Stop batch tasks
     */
    public void cancelBatches() {
        // stop and remove all operation tasks
        List<Thread> batchThreads = new ArrayList<Thread>();
        // One thread per batch pauses the batch when it is cancelable and, in every case, removes
        // it from the registry.
        for (final BatchFile task : ServiceLocator.get(BatchFileStore.class).getItems()) {

            Thread cancelBatches = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (task.isCancelable()) {
                        final TransferControl taskService = ServiceLocator.get(BatchFileStore.class).getTask(task);
                        if (taskService != null) {
                            taskService.pause();
                        } else {
                            new com.selnobex.seagatemedia.businesscommon.FileOperation(task).pause();
                        }
                    }
                    ServiceLocator.get(BatchFileRegistry.class).remove(task);
                }
            });
            cancelBatches.start();
            batchThreads.add(cancelBatches);
        }

        for (Thread batchThread : batchThreads) {
            try {
                // If interrupted, the flag is restored and waiting stops, so the checks below may
                // run while some removals are still in progress.
                batchThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        CacheManager.cancelBatchCache();
        // This check runs after the removal threads finish, so the batch cache is cleared when
        // every batch has been removed.
        if (!ServiceLocator.get(BatchFileRegistry.class).hasBatches()) {
            CacheManager.clearBatchCache();
        }
        WifiUtil.releaseWifi();

        messageBus.dispatch(96);
    }

    @Override
    protected void perform() {

    }

    @Override
    public boolean runsInBackground() {
        // Returns false: the cancel methods run on the caller's thread apart from the threads they
        // start.
        return false;
    }

}
