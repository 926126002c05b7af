/*
 * Runs one download and keeps its DownloadFile record in step with it. start() decides whether to
 * launch a new FileDownloadTask, recreate the temp file first, or reset and requeue an item
 * already marked finished. startTask() then registers this object as progress listener and runs
 * the request asynchronously; progress and final size flow back into the item. The task field is
 * the shared state: null means nothing runs, so start() launches; otherwise start() hands over to
 * cancel(). Wi-Fi is locked before launching and released on teardown only when the store's queue
 * is idle.
 */
package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiRequestWithParams.ProgressListener;
import com.selnobex.seagatemedia.data.request2.FileDownloadTask;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.io.File;

public class DownloadTask implements TransferControl, ProgressListener {

    /**
     * The record this task reads its temp path and state from, and writes every state change back
     * to through update().
     */
    public DownloadFile item;

    @Override
    public ApiRequest getOperation() {
        // Null before startTask() runs and again after pause() clears it, so callers must expect a
        // null operation.
        return getActiveTask();
    }

    public DownloadTask(DownloadFile item) {
        this.item = item;
    }

    private FileDownloadTask task;

    public FileDownloadTask getActiveTask() {
        return task;
    }

    @Override
    public void start() {
        // A non-null task routes to cancel(), which resumes a paused transfer in place or clears
        // the task and re-enters this method.
        if (task == null) {
            WifiUtil.lockWifi(); // Avoid Wifi off
            item.setTransferredSize(0l);
            File file = new File(item.getTempPath());

            try {
                // The second branch lets an existing unfinished temp file continue while transfers
                // are blocked or the queue is busy, which are states where canStartDownload
                // returns false.
                if (canStartDownload(item, file)) {
                    startTask();
                } else if (file.exists() && item.getState() != TransferState.FINISHED &&
                        (ServiceLocator.get(BusinessManager.class).sourceHelper.isTransferBlocked() ||
                        ServiceLocator.get(DownloadFileStore.class).isQueueInProgress()))
                {
                    startTask();
                } else {
                    if (!file.exists()) {
                        // An item marked finished whose temp file is gone is reset to NOT_STARTED
                        // and queued again, and it starts at once only if isWaiting() is false
                        // after queueing.
                        if (item.getState() == TransferState.FINISHED) {
                            item.setState(TransferState.NOT_STARTED);
                            item.setFinished(true);
                            item.setInPending(false);
                            // The whole condition reduces to isQueueInProgress(), so the item is
                            // marked pending only while the queue runs.
                            if ((ServiceLocator.get(BusinessManager.class).sourceHelper.isTransferBlocked() ||
                                    ServiceLocator.get(DownloadFileStore.class).isQueueInProgress()) &&
                                    ServiceLocator.get(DownloadFileStore.class).isQueueInProgress()) {
                                item.setInPending(true);
                            }
                            item.update();
                            item.addInQueue();
                            if (!item.isWaiting()) {
                                // createNewFile returns false when the file already exists, and
                                // that case goes to fail() rather than resuming.
                                if (file.createNewFile()) {
                                    startTask();
                                } else {
                                    fail();
                                }
                            }
                        } else {
                            if (file.createNewFile()) {
                                startTask();
                            } else {
                                fail();
                            }
                        }
                    } else {
                        // 如果是断点，可以在原文件继续下载
                        startTask();
                    }
                }
            } catch (Exception e) {
                // Any exception, including an IOException from createNewFile, ends in fail(),
                // which removes the item and drops it from the queue.
                fail();
            }
        } else {
            cancel();
        }
    }

    private void startTask() {
        // Each launch builds a new request object, handing it this control, and resets the
        // transferred count so progress restarts from zero.
        task = new FileDownloadTask(this);
        item.setTransferredSize(0l);
        task.addProgressListener(this);


        // The state is persisted before the request is launched asynchronously.
        item.setState(TransferState.IN_PROGRESS);
        item.setInPending(false);
        item.update();
        task.executeTaskAsync();
    }

    @Override
    public synchronized void pause() {

        item.removeFromQueue();
        File file = new File(item.getTempPath());
        // Captured before the state is overwritten with FAILED, so the partial-file check below
        // can still see whether the download had finished.
        TransferState state = item.getState();
        item.setCanceled(true);
        item.setState(TransferState.FAILED);
        item.setInPending(false);
        item.update();
        item.setTransferredSize(0l);

        if (task != null) {
            task.cancelTask();
        }

        item.remove();

        // The partial temp file is deleted only when settings allow it and the download had not
        // finished.
        if(TransferSettings.shouldDeletePartialFile() && file.exists() && state != TransferState.FINISHED){
            file.delete();
        }

        item.remove();
        // The event is dispatched here only when no request existed; otherwise the task is just
        // cleared.
        if (task == null) {
            ServiceLocator.get(EventDispatcher.class).dispatch(60);
        }
        task = null;
        // Other queued downloads may still need Wi-Fi, so the lock is released only when the queue
        // is idle.
        if(!ServiceLocator.get(DownloadFileStore.class).isQueueInProgress()) {
            WifiUtil.releaseWifi();
        }
    }

    @Override
    public void onProgress(long progress) {
        item.updateProgress(progress);
    }

    @Override
    public void onFinished(long size) {
        item.updateSize(size);
    }

    @Override
    public void resume() {
        // Acts only on a running task: it marks the item PAUSED and unfinished, then sets the
        // request paused. With no task nothing changes.
        if (task != null) {
            item.setState(TransferState.PAUSED);
            item.setInPending(false);
            item.setFinished(false);
            item.update();
            task.setPaused(true);
        }
    }

    @Override
    public synchronized void cancel() {

        File file = new File(item.getTempPath());
        // Resumes in place only if a task exists, the item is PAUSED and the temp file exists.
        // Otherwise the task is dropped and start() runs again down its launch path.
        if (task != null &&  item.getState() == TransferState.PAUSED && file.exists())
        {   // Lock Wi-Fi only when resuming a paused transfer
            WifiUtil.lockWifi();
            task.resumeTask();
        }else{
            task = null;
            start();
        }
    }

    /**
     * True only on Wi-Fi for a WAN transfer with transfers unblocked, LAN or WAN connected, the
     * temp file present, the item unfinished and its offset non-negative.
     */
    public boolean canStartDownload(DownloadFile item, File file) {
        boolean transferBlocked = ServiceLocator.get(BusinessManager.class).sourceHelper.isTransferBlocked();
        boolean queueBlocked = ServiceLocator.get(BusinessManager.class).sourceHelper.isTransferBlocked();
        return (ServiceLocator.get(BusinessManager.class).networkMonitor.getNetworkType() == NetworkType.WiFi
                && item.isWanTransfer()
                && !transferBlocked
                && !queueBlocked
                && (ServiceLocator.get(BusinessManager.class).sourceHelper.isLanConnected() ||
                ServiceLocator.get(BusinessManager.class).sourceHelper.isWanConnected()) && file.exists()
                && item.getState() != TransferState.FINISHED && item.getOffset() >= 0);
    }

    private void fail() {

        // Marks the item failed and finished, removes it from store and queue, and dispatches an
        // event. Wi-Fi is released when the queue is idle.
        item.setState(TransferState.FAILED);
        item.setFinished(true);
        item.update();
        item.setInPending(false);
        item.remove();
        item.removeFromQueue();
        ServiceLocator.get(EventDispatcher.class).dispatch(60);
        if(!ServiceLocator.get(DownloadFileStore.class).isQueueInProgress()) {
            WifiUtil.releaseWifi();
        }
    }
}
