/*
 * Keeps a map of transfer tasks keyed by operation id and runs a background thread that repeatedly
 * calls start on every task, removes each one whose isActive() reports true, and pushes progress
 * counts to the notification center. addTask wraps each TaskHolder in a controller chosen by its
 * type (download, queued upload, other upload or batch file operation), raises that kind's pending
 * and total counters and wakes the thread. As the thread removes a task it lowers the matching
 * pending counter and sends a final notification once that kind reaches zero. Pending counters are
 * changed under this object's monitor, while the map is guarded by its own monitor. Once woken,
 * the thread makes a pass about every two seconds until removeTask empties the map, and then it
 * sleeps until the next wake.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.BackupReporter;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Queues and schedules running file transfers.
 */
public class TaskDispatcher {

    /**
     * Number of downloads added in the current run; it serves as the denominator for download
     * progress, so three added downloads with two still pending are reported as 1 of 3.
     */
    private volatile long resetCurrentProgress;
    /**
     * Set from the last batch's getItemCount(), together with currentSpeed from getTimestamp(),
     * and passed as-is to the file-operation notifications.
     */
    private volatile long currentBytes;
    private volatile long currentSpeed;
    /**
     * Downloads not yet removed by the dispatcher; addTask raises it, and the thread lowers it as
     * each DownloadTask ends.
     */
    private volatile long pendingFileCount;
    /**
     * Pending count for non-queued uploads (UploadProgressMonitor), paired with totalDownloadCount
     * as its run total.
     */
    private volatile long pendingDownloadCount;
    private volatile long totalDownloadCount;
    private volatile long taskCounter;
    /**
     * Pending count for queued uploads (AutoUploadTask), paired with removeFinishedItems as its
     * run total.
     */
    private volatile long pendingSyncCount;
    private volatile long removeFinishedItems;
    /**
     * Pending count for batch file operations (TransferOverlayWatcher), paired with
     * totalBackupCount as its run total.
     */
    private volatile long pendingBackupCount;
    private volatile long totalBackupCount;
    /**
     * Sum of sizes and count of queued uploads that ended FINISHED, read by reportCompletion.
     */
    private volatile long completedBytes;
    private volatile long completedSyncCount;
    private EventDispatcher eventDispatcher;
    /**
     * Keyed by the operation id as a decimal string, so one id holds at most one task; the thread
     * parses keys back with Integer.parseInt, so ids must fit in an int.
     */
    private Map<String, TransferController> tasks = new HashMap<String, TransferController>();
    private DispatcherThread dispatcher;
    private BackupReporter stats;
    /**
     * The thread starts at once: its first pass finds the map empty, resets the counters and then
     * waits with no timeout until addTask or refresh wakes it.
     */
    public TaskDispatcher(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
        dispatcher = new DispatcherThread();
        dispatcher.start();
        stats = new BackupReporter();
        taskCounter = 0;
    }

    /**
     * Adds new task.
     * 
     * @param transfer
     *            task to add
     */
    public synchronized void addTask(TaskHolder transfer) {

        // An empty map means a new run, so every counter restarts from zero before this task is
        // counted.
        synchronized (tasks) {
            if (tasks.size() == 0) {
                this.resetAllCounters();
            }

            // A task whose id is already queued is ignored, but the dispatcher is still woken
            // below.
            if (!tasks.containsKey(String.valueOf(transfer.getOperationId()))) {
                if (transfer instanceof DownloadFile) {
                    DownloadTask task = new DownloadTask((DownloadFile) transfer);
                    tasks.put(String.valueOf(transfer.getOperationId()), task);
                    // The first task of a kind announces an active notification with zero
                    // progress, because the pending count is still 0 at this point.
                    if (pendingFileCount == 0) {
                        BusinessManager bm = ServiceLocator
                                .get(BusinessManager.class);
                        bm.notificationCenter.updateDownloads(true, pendingFileCount, 0);
                    }
                    pendingFileCount++;
                    resetCurrentProgress++;
                } else if (transfer instanceof UploadFile) {
                    // Queued uploads get their own task type
                    if (((UploadFile) transfer).isQueued()) {
                        AutoUploadTask task = new AutoUploadTask((UploadFile) transfer);
                        tasks.put(String.valueOf(transfer.getOperationId()), task);
                        if (pendingSyncCount == 0) {
                            BusinessManager bm = ServiceLocator
                                    .get(BusinessManager.class);
                            bm.notificationCenter.updateAutoUploads(true, pendingSyncCount, 0);
                        }
                        pendingSyncCount++;
                        removeFinishedItems++;
                    } else {
                        UploadProgressMonitor task = new UploadProgressMonitor(
                                (UploadFile) transfer);
                        tasks.put(String.valueOf(transfer.getOperationId()), task);
                        if (pendingDownloadCount == 0) {
                            BusinessManager bm = ServiceLocator
                                    .get(BusinessManager.class);
                            bm.notificationCenter.updateUploads(true, pendingDownloadCount, 0);
                        }
                        pendingDownloadCount++;
                        totalDownloadCount++;
                    }
                } else if (transfer instanceof BatchFile) {
                    TransferOverlayWatcher task = new TransferOverlayWatcher((BatchFile) transfer);
                    tasks.put(String.valueOf(transfer.getOperationId()), task);
                    if (pendingBackupCount == 0) {
                        BusinessManager bm = ServiceLocator
                                .get(BusinessManager.class);
                        // Batches also pass their action, item count and rename flag so the
                        // notification can describe the operation.
                        bm.notificationCenter.updateFileOperations(true, pendingBackupCount, 0,
                                ((BatchFile) transfer).getBatchAction(),
                                ((BatchFile) transfer).countItems(), 0,
                                ((BatchFile) transfer).isDirectoryRename());
                    }
                    pendingBackupCount++;
                    totalBackupCount++;
                }
            }
            // Waking the thread lets the new task start on the next pass instead of after the wait
            // ends.
            if (tasks.size() > 0) {
                dispatcher.wakeUp();
            }
        }

    }

    /**
     * Removes task by transfer id.
     * 
     * @param transferId
     *            transfer id to remove
     */
    public synchronized void removeTask(int transferId) {
        synchronized (tasks) {
            tasks.remove(String.valueOf(transferId));
            if (tasks.size() == 0) {
                // With the map empty, the timeout goes back to 0, so once the current pass
                // finishes the thread blocks until the next wake instead of polling.
                dispatcher.clearWaitTimeout();
            }
        }
    }

    /**
     * Cancels task by transfer id.
     * 
     * @param transferId
     *            transfer id to cancel
     */
    public synchronized void cancelTaskById(int transferId) {
        synchronized (tasks) {
            // Stopping leaves the entry in the map; it is removed only through removeTask, which
            // the dispatcher pass calls.
            TransferController task = tasks.get(String.valueOf(transferId));
            if (task != null) {
                task.stop();
            }
        }
    }

    /**
     * Cancels all tasks.
     */
    public synchronized void cancelAll() {
        synchronized (tasks) {
            for (TransferController task : tasks.values()) {
                task.stop();
            }
        }
    }

    /**
     * Drops every task and starts the counts again.
     */
    public synchronized void clearAll() {
        // Neither clearing step wakes the thread or changes its wait timeout.
        clearTasks();
        resetAllCounters();
    }

    /**
     * Makes the dispatcher look at the tasks now.
     */
    public void refresh() {
        dispatcher.wakeUp();
    }

    /**
     * A transfer finished or failed: its task is removed from the watched ones and stopped, so the
     * next pass drops it and brings the notifications up to date.
     */
    public void update(TaskHolder transfer) {
        ServiceLocator.get(BusinessManager.class).transferManager
                .getProgressTracker().removeTask(transfer);
        // Waking the thread makes the next pass run now instead of after the two-second wait.
        refresh();
    }

    /**
     * Cleans up all tasks.
     */
    public synchronized void clearTasks() {
        synchronized (tasks) {
            tasks.clear();
        }
    }

    /**
     * Resets all counters.
     */
    public void resetAllCounters() {
        // Each reset locks this object in turn, so another thread can run between two of the
        // resets.
        this.resetSyncCounters();
        this.resetDownloadCounters();
        this.resetFileCounters();
        this.resetBackupCounters();
        this.resetUploadCounters();
    }
    
    public synchronized void resetSyncCounters() {
        this.pendingSyncCount = 0;
        this.removeFinishedItems = 0;
        this.completedBytes = 0;
        this.completedSyncCount = 0;
    }

    public synchronized void resetDownloadCounters() {
        this.pendingDownloadCount = 0;
        this.totalDownloadCount = 0;
    }

    public synchronized void resetFileCounters() {
        this.pendingFileCount = 0;
        this.resetCurrentProgress = 0;
    }

    public synchronized void resetBackupCounters() {
        this.pendingBackupCount = 0;
        this.totalBackupCount = 0;
    }
    
    public synchronized void resetUploadCounters() {
        this.currentBytes = 0;
        this.currentSpeed = 0;
    }

    public void resetDispatcherWait() {
        this.dispatcher.clearWaitTimeout();
    }

    // clean up the upload queue on all but
    // our current server
    private synchronized void removeCompletedUploads() {
        // Runs only when the last non-queued upload of a run ends. updateUI stays true only if no
        // upload is NOT_STARTED or IN_PROGRESS and no failed upload belongs to another server.
        UploadFileStore store = ServiceLocator.get(UploadFileStore.class);
        List<UploadFile> files = store.getItems();
        boolean updateUI = true;
        for (UploadFile file : files) {
            if (file.getState().equals(TransferState.NOT_STARTED)
                    || file.getState().equals(TransferState.IN_PROGRESS)) {
                updateUI = false; // still there is pending uploads
            } else if (file.getState().equals(TransferState.FAILED)) {
                // A failed upload on the current server is counted as a failure and removed from
                // the store, while one on a different server is reset to NOT_STARTED and saved so
                // it can run again later.
                String serverId = file.getServerId();
                String currentServerId = ServiceLocator
                        .get(BusinessManager.class).appState.getServerId();
                if (serverId.equals(currentServerId)) {
                    ServiceLocator.get(AppPreferences.class)
                            .incrementFailedUploads();
                    file.remove();
                } else {
                    // just we need to pause uploads for all former servers
                    file.setState(TransferState.NOT_STARTED);
                    file.update();
                    updateUI = false;
                }
            }
        }

        // The count comes from preferences, so failures recorded before this call are included as
        // well.
        int failedUploads = ServiceLocator.get(AppPreferences.class)
                .getNumberOfFailedUploads();

        // Failures that were counted are shown, and the store is emptied only when nothing is
        // pending. The failure count is then reset, so the next result message counts from zero.
        if (updateUI || failedUploads > 0) {
            if (failedUploads > 0) {
                TaskDispatcher.this.showUploadResult(failedUploads);
            }

            if (updateUI) {
                store.removeAll(files);
            }
            ServiceLocator.get(AppPreferences.class).resetFailedUploads();
        }
    }

    /**
     * Loops forever: it copies the map, runs one pass over the copy, then sleeps on lock until
     * woken or until waitTimeout elapses.
     */
    private class DispatcherThread extends Thread {

        private final Object lock = new Object();
        private boolean waiting;
        /**
         * 0 means wait until notified; wakeUp sets it to 2000, so after a wake the thread makes a
         * pass every two seconds until clearWaitTimeout runs.
         */
        private int waitTimeout = 0;

        @Override
        public void run() {
            while (true) {
                int currentTaskCount = 0;
                // Tasks are copied under the map lock so start and the notifications run without
                // blocking addTask or removeTask.
                Map<String, TransferController> tmpTasks = new HashMap<String, TransferController>();

                synchronized (tasks) {
                    // Resetting while the map is empty means a task added later counts from a
                    // fresh run.
                    currentTaskCount = tasks.size();
                    if (currentTaskCount == 0) {
                        TaskDispatcher.this.resetAllCounters();
                    }
                    tmpTasks.putAll(tasks);
                }

                // When an interrupt ends the wait with waiting still true, this pass is skipped
                // and the thread goes back to waiting.
                if (waiting == false) {
                    synchronized (tmpTasks) {
                        if (tmpTasks.size() > 0) {
                            Set<String> keys = tmpTasks.keySet();
                            TransferOverlayWatcher useTask = null;
                            BatchFile batch = null;
                            // useTask and batch keep the last TransferOverlayWatcher seen in this
                            // pass; the combined file-operation notification below reads them.
                            for (String key : keys) {
                                TransferController task = tmpTasks.get(key);
                                // start is called on every pass for every task. isActive() true
                                // is taken as the task having ended, and it is removed below.
                                task.start();
                                if (task.isActive()) {
                                    // Report the batch's latest progress before the task is removed.
                                    if (task instanceof TransferOverlayWatcher) {
                                        useTask = (TransferOverlayWatcher) task;
                                        batch = useTask.getTransfer();
                                        currentBytes = batch.getItemCount();
                                        currentSpeed = batch.getTimestamp();
                                        BusinessManager bm = ServiceLocator
                                                .get(BusinessManager.class);
                                        // The done count is taken before pendingBackupCount is
                                        // lowered, so with two batches both pending this reports 0
                                        // of 2 while the first one ends.
                                        bm.notificationCenter.updateFileOperations(true,
                                                totalBackupCount - pendingBackupCount,
                                                totalBackupCount, batch.getBatchAction(),
                                                currentBytes, currentSpeed,
                                                batch.isDirectoryRename());
                                    }

                                    // Removal affects only the real map, so iterating the copy
                                    // goes on safely; if the map becomes empty, the wait timeout
                                    // is cleared.
                                    removeTask(Integer.parseInt(key));
                                    int fullPercent = 0;
                                    if (task instanceof DownloadTask) {
                                        if (pendingFileCount > 0) {
                                            // refresh content at every 20% step
                                            if (resetCurrentProgress > 0) {
                                                // Uses the pending count before it is lowered. With
                                                // five downloads, 4 pending gives 80 and 1 pending
                                                // gives 20; with three downloads, 2 and 1 give 66
                                                // and 33, so no step matches.
                                                int progress = (int)((pendingFileCount * 100)
                                                        / resetCurrentProgress);
                                                if (progress == 20 || progress == 40
                                                        || progress == 60 || progress == 80) {
                                                    fullPercent = 1;
                                                }
                                            }

                                            // The decrement is done under the outer monitor
                                            // because ++ and -- on a volatile are not atomic, and
                                            // addTask raises the same counter under that monitor.
                                            synchronized (TaskDispatcher.this) {
                                                pendingFileCount--;
                                            }
                                            // When the last download ends, the event below is
                                            // always dispatched and the notification goes
                                            // inactive, showing resetCurrentProgress of
                                            // resetCurrentProgress.
                                            if (pendingFileCount == 0) {
                                                fullPercent = 1;
                                                BusinessManager bm = ServiceLocator
                                                        .get(BusinessManager.class);
                                                bm.notificationCenter.updateDownloads(false,
                                                        resetCurrentProgress - pendingFileCount,
                                                        resetCurrentProgress);
                                            }
                                            if (fullPercent == 1) {
                                                ServiceLocator
                                                        .get(EventDispatcher.class)
                                                        .dispatch(57);
                                            }
                                        }
                                    } else if (task instanceof UploadProgressMonitor) {
                                        if (pendingDownloadCount > 0) {
                                            synchronized (TaskDispatcher.this) {
                                                pendingDownloadCount--;
                                            }
                                            if (pendingDownloadCount == 0) {
                                                BusinessManager bm = ServiceLocator
                                                        .get(BusinessManager.class);
                                                bm.notificationCenter.updateUploads(false,
                                                        totalDownloadCount - pendingDownloadCount,
                                                        totalDownloadCount);
                                                // Upload store cleanup and the failure message run
                                                // only once every non-queued upload of the run has
                                                // ended.
                                                removeCompletedUploads();
                                            }
                                        }
                                    } else if (task instanceof AutoUploadTask) {
                                        if (pendingSyncCount > 0) {
                                            synchronized (TaskDispatcher.this) {
                                                pendingSyncCount--;
                                            }
                                            AutoUploadTask autoTask = (AutoUploadTask) task;
                                            // Only uploads that ended FINISHED add to the totals,
                                            // so completedSyncCount falls short of
                                            // removeFinishedItems when any ended in another state.
                                            if (autoTask.getItem().getState() == TransferState.FINISHED) {
                                                completedBytes = completedBytes
                                                        + autoTask.getItem().getSize();
                                                completedSyncCount++;
                                            }
                                            if (pendingSyncCount == 0) {
                                                BusinessManager bm = ServiceLocator
                                                        .get(BusinessManager.class);
                                                bm.notificationCenter.updateAutoUploads(false,
                                                        removeFinishedItems - pendingSyncCount,
                                                        removeFinishedItems);
                                                // Runs after the final notification, while the run's
                                                // counters still hold their values.
                                                TaskDispatcher.this.reportCompletion();
                                            }
                                        }
                                    } else if (task instanceof TransferOverlayWatcher) {
                                        if (pendingBackupCount > 0) {
                                            synchronized (TaskDispatcher.this) {
                                                pendingBackupCount--;
                                            }
                                            if (pendingBackupCount == 0) {
                                                // The final notification reuses currentBytes and
                                                // currentSpeed as they were last read from a batch.
                                                TransferOverlayWatcher overlayTask = (TransferOverlayWatcher) task;
                                                BusinessManager bm = ServiceLocator
                                                        .get(BusinessManager.class);
                                                bm.notificationCenter.updateFileOperations(
                                                        false,
                                                        totalBackupCount - pendingBackupCount,
                                                        totalBackupCount, overlayTask
                                                                .getTransfer().getBatchAction(),
                                                        currentBytes, currentSpeed, overlayTask
                                                                .getTransfer()
                                                                .isDirectoryRename());
                                            }
                                        }
                                    }
                                } else {
                                    if (task instanceof TransferOverlayWatcher) {
                                        useTask = (TransferOverlayWatcher) task;
                                        batch = useTask.getTransfer();
                                        // A batch still running refreshes the values used by the
                                        // combined notification after the loop.
                                        if (batch.getState() == TransferState.IN_PROGRESS) {
                                            currentBytes = batch.getItemCount();
                                            currentSpeed = batch.getTimestamp();
                                        }
                                    }
                                }
                            }
                            // Dispatched after every pass that had at least one task.
                            eventDispatcher.dispatch(95);
                            // Each kind with work still pending gets an active notification
                            // showing total minus pending of total; for example, four batches with
                            // one pending show 3 of 4.
                            if (pendingFileCount > 0 && resetCurrentProgress > 0) {
                                BusinessManager bm = ServiceLocator
                                        .get(BusinessManager.class);
                                bm.notificationCenter.updateDownloads(true, resetCurrentProgress
                                        - pendingFileCount, resetCurrentProgress);
                            }
                            if (pendingDownloadCount > 0 && totalDownloadCount > 0) {
                                BusinessManager bm = ServiceLocator
                                        .get(BusinessManager.class);
                                bm.notificationCenter.updateUploads(true, totalDownloadCount
                                        - pendingDownloadCount, totalDownloadCount);
                            }
                            if (pendingSyncCount > 0 && removeFinishedItems > 0) {
                                BusinessManager bm = ServiceLocator
                                        .get(BusinessManager.class);
                                bm.notificationCenter.updateAutoUploads(true, removeFinishedItems
                                        - pendingSyncCount, removeFinishedItems);
                            }
                            if (pendingBackupCount > 0 && totalBackupCount > 0) {
                                BusinessManager bm = ServiceLocator
                                        .get(BusinessManager.class);
                                // batch stays null when no batch task was in this pass's copy, so
                                // the action is sent as null and the rename flag as false.
                                bm.notificationCenter.updateFileOperations(true,
                                        totalBackupCount - pendingBackupCount, totalBackupCount,
                                        batch == null ? null : batch.getBatchAction(),
                                        currentBytes, currentSpeed,
                                        batch == null ? false : batch.isDirectoryRename());
                            }

                            if (waiting == true) {
                                TaskDispatcher.this.resetAllCounters();
                            }
                        }
                    }
                }
                // If wakeUp runs after this assignment but before the wait loop checks the flag,
                // waiting is already false, so the loop is skipped and a new pass starts at once.
                waiting = true;

                synchronized (lock) {
                    try {
                        // With waitTimeout 0, wait blocks until a notify and the loop exits only
                        // if waiting was cleared. With 2000, the loop exits after a notify or
                        // after two seconds.
                        while (waiting == true) {
                            lock.wait(waitTimeout);
                            if (waitTimeout > 0) {
                                waiting = false;
                            }
                        }
                    } catch (InterruptedException e) {
                        // The interrupt is only logged, and the outer loop carries on.
                        Log.e("DispatcherThread",
                                "InterruptedException in DispatcherThread while waiting", e);
                    }
                }
            }
        }

        private void wakeUp() {
            // A wake that arrives while a pass is running sets the timeout, so the next sleep
            // ends after it.
            waiting = false;
            synchronized (lock) {
                // The timeout is set under the lock before notifying, so the woken thread sees the
                // two-second interval on its next wait.
                waitTimeout = 2000;
                lock.notifyAll();
            }
        }

        private void clearWaitTimeout() {
            // Set without taking lock; the value takes effect on the thread's next wait.
            waitTimeout = 0;
        }
    }

    private void showUploadResult(final int failedUploads) {
        SMApplication app = ServiceLocator.get(SMApplication.class);

        Resources resources = app.getApplicationContext().getResources();
        final String text;
        // Below 10 failures, the count is formatted into the partial-result message, so 3 failures
        // produce that message with 3; at 10 or more, a fixed stopped message is used.
        if (failedUploads < 10) {
            text = String.format(resources.getString(R.string.upload_partial_finished_message),
                    failedUploads);
        } else {
            text = resources.getString(R.string.upload_stoped_message);
        }
        // The toast is posted to the current screen's UI thread, and nothing is shown when no
        // screen is current.
        if (BaseActivity.getCurrentScreen() != null) {
            BaseActivity.getCurrentScreen().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(ServiceLocator
                            .get(SMApplication.class).getApplicationContext(), text,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    private void reportCompletion() {
        // Reports success when no queued upload finished or when every queued upload of the run
        // finished. For example, 3 added with 3 finished gives true, while 3 added with 2 finished
        // gives false.
        boolean status = completedSyncCount == 0 || removeFinishedItems == completedSyncCount;
        stats.reportBackupStatus(status, completedSyncCount, completedBytes);
    }
}
