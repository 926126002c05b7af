/*
 * Moves the selected file entries to a destination path as queued batch MOVE operations. The
 * destination arrives through onNameChosen, and execute then calls perform, which does the work on
 * a new thread. That thread checks each selected entry against its download and batch history for
 * the current server, pausing or dropping entries that are busy. It then builds operations through
 * BatchOperationFactory, saves them, links each entry to its operation, queues every operation and
 * starts at most one. The shared selectedItems list shrinks in place as busy entries are dropped.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class FileMover extends FileOperation implements NameCallback {

    /**
     * Set by onNameChosen; perform does nothing while it is null or empty.
     */
    private String destination;

    @Override
    public boolean runsInBackground() {
        return true;
    }

    @Override
    public boolean requiresDestination() {
        return true;
    }

    /**
     * A missing selection or destination is only logged; perform then does nothing because it checks
     * both again.
     */
    @Override
    public void execute() {
        if (selectedItems.size() == 0) {
            AppLogger.getInstance()
                    .log(Level.WARNING,
                            "Move operation cannot be started without source items");
        }

        if (TextUtils.isEmpty(destination)) {
            AppLogger.getInstance().log(Level.WARNING,
                    "Move operation cannot be started without a destination path");
        }
        perform();
    }

    @Override
    protected void perform() {
        // Both conditions are checked again here because execute only logs them; if either is
        // missing, no thread is started.
        if (selectedItems.size() > 0 && !TextUtils.isEmpty(destination)) {
            // Check pending transfers on a background thread before moving files.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String serverId = ServiceLocator.get(BusinessManager.class).appState
                            .getCurrentServerId();
                    // The loop walks this snapshot, so removing entries from selectedItems inside
                    // it does not shift the indices being iterated.
                    List<FileEntry> localSelectedItems = new ArrayList<FileEntry>(selectedItems);
                    boolean shouldReturn = false;
                    for (int i = 0; i < localSelectedItems.size(); i++) {
                        FileEntry fileEntry = localSelectedItems.get(i);
                        // Find transfer task that in selected items
                        com.selnobex.seagatemedia.businesscommon.DownloadFile downloadFile =
                                ServiceLocator.get(DownloadFileStore.class)
                                        .getDownloadTransferHistory(fileEntry);

                        // If the transfer belongs to the current server.
                        if (downloadFile != null && downloadFile.getServerId().equals(serverId)) {
                            // Pause transfer task
                            if (downloadFile.getState() != TransferControl.TransferState.IN_PROGRESS) {
                                // A download for this server that is not IN_PROGRESS is paused
                                // through its live task. When the store has no task for it, a new
                                // DownloadTask built from the history record is paused instead.
                                TransferControl downloadTask = 
                                        ServiceLocator.get(DownloadFileStore.class)
                                        .getTask(downloadFile);
                                if (downloadTask != null) {
                                    downloadTask.pause();
                                } else {
                                    new DownloadTask(downloadFile).pause();
                                }
                            } else if (localSelectedItems.size() == 1) {
                                // An IN_PROGRESS download on the only selected entry cancels the
                                // whole move; with several entries, only this entry is dropped.
                                shouldReturn = true;
                                break;
                            } else {
                                selectedItems.remove(fileEntry);
                            }
                        }
                        // Find batch task that not finished or failed in selected items
                        com.selnobex.seagatemedia.businesscommon.BatchFile batchFile =
                                ServiceLocator.get(BatchFileStore.class)
                                        .findOperationHistory(fileEntry);
                        // If current batch task state is failed or finished, keep current item
                        // in selected items.
                        if (batchFile == null ||
                                batchFile.getState() == TransferControl.TransferState.FINISHED ||
                                batchFile.getState() == TransferControl.TransferState.FAILED) {
                            // Do nothing.
                        } else if (localSelectedItems.size() == 1) {
                            // A batch operation in any state other than FINISHED or FAILED is
                            // handled the same way: abort if this is the sole entry, otherwise
                            // drop it.
                            shouldReturn = true;
                            break;
                        } else {
                            selectedItems.remove(fileEntry);
                        }
                    }

                    // Dispatches event 67 and stops when nothing is left to move or the sole entry
                    // was busy.
                    if (selectedItems.size() == 0 || shouldReturn) {
                        ServiceLocator.get(EventDispatcher.class)
                                .dispatch(67);
                        return;
                    }
                    // Some entries were dropped but others remain, so event 67 is dispatched and
                    // the move goes on. For example, three entries with one download in progress
                    // leave two, 3 > 2, and those two are moved.
                    if (localSelectedItems.size() > selectedItems.size()) {
                        EventDispatcher dispatcher = ServiceLocator
                                .get(EventDispatcher.class);
                        dispatcher.dispatch(67);
                    }

                    List<BatchFile> batchFiles = BatchOperationFactory.createOperations(serverId,
                            selectedItems, BatchFile.BatchAction.MOVE_FILES_AND_FOLDERS, destination);

                    // Each created operation is saved and attached to every selected entry that
                    // matchesItem accepts, so each entry holds its own batch operation.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        FileEntry temp = selectedItems.get(i);
                        for (int j = 0; j < batchFiles.size(); j++) {
                            BatchFile batchFile = batchFiles.get(j);
                            batchFile.save();
                            if (batchFile.matchesItem(temp, batchFile)) {
                                temp.setBatchFile(batchFile);
                            }
                        }
                    }
                    List<BatchFile> executeForThisBatch = new ArrayList();
                    for (int i = 0; i < batchFiles.size(); i++) {
                        BatchFile operationItem = batchFiles.get(i);
                        // Every operation is queued; shouldWait decides whether it is marked
                        // pending or ready.
                        boolean isWaiting = ServiceLocator
                                .get(BatchFileStore.class).shouldWait(operationItem);
                        if (isWaiting) {
                            operationItem.setInPending(true);
                            operationItem.update();
                            operationItem.addInQueue();
                            continue;
                        }
                        operationItem.setInPending(false);
                        operationItem.update();
                        operationItem.addInQueue();
                        // Only the operation at index 0, and only when it is not waiting, is
                        // started now; the rest stay in the queue.
                        if (i == 0) {
                            executeForThisBatch.add(operationItem);
                        }
                    }

                    for (BatchFile operationItem : executeForThisBatch) {
                        TransferControl task = ServiceLocator
                                .get(BatchFileStore.class).getTask(operationItem);
                        // The store may have no task for the operation, in which case nothing
                        // starts here.
                        if (task != null) {
                            task.start();
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onNameChosen(String name) {
        destination = name;
    }
}
