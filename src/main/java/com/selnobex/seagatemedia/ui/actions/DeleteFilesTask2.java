/*
 * Deletes the selected files and folders on the current server from a background thread. Each
 * selected item is first checked against its download record and its batch operation history. Busy
 * items are dropped from selectedItems, while idle downloads are taken out of their transfer batch
 * and paused. The remaining items become delete operations from BatchOperationFactory, which are
 * saved, linked back to their items and queued, and at most the first one is started.
 */
package com.selnobex.seagatemedia.ui.actions;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.TransferBatch;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class DeleteFilesTask2 extends BaseTask {

    @Override
    public boolean requiresDestination() {
        return true;
    }

    @Override
    public void perform() {
        // An empty selection does nothing; otherwise every store lookup and all queueing run on a
        // new thread, so the caller is not blocked.
        if (selectedItems.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String serverId = ServiceLocator.get(BusinessManager.class).appState
                            .getServerId();
                    // Snapshot of the selection, to tell whether items were skipped
                    List<FileEntry> items = new ArrayList<FileEntry>(selectedItems);
                    BatchFile.BatchAction operation = BatchFile.BatchAction.DELETE_FILES_AND_FOLDERS;
                    boolean interupted = false;
                    // selectedItems itself is pruned during this loop, and each removal is
                    // followed by i-- so the element that slides into slot i is not skipped.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        FileEntry item = selectedItems.get(i);
                        DownloadFile download = ServiceLocator.get(DownloadFileStore.class)
                                .getDownloadTransferHistory(item);
                        if (download != null && download.getServerId().equals(serverId)) {
                            if (download.getState() == TransferState.IN_PROGRESS) {
                                // An in-progress download on the last remaining item stops the
                                // whole run instead of emptying the list. Example: with two items
                                // both downloading, the first is removed (size 1, i back to 0),
                                // then the second is alone and sets interupted.
                                if (selectedItems.size() == 1) {
                                    interupted = true;
                                    break;
                                } else {
                                    selectedItems.remove(item);
                                    i--;
                                }
                            } else {
                                // The value from getErrorCode is used as the batch id, and -1
                                // means no batch. The whole selection, not just this item, is
                                // passed to removeFiles.
                                int queueId = download.getErrorCode();
                                if (queueId != -1) {
                                    TransferBatch queue = ServiceLocator.get(TransferBatchManager.class)
                                            .getBatch(queueId);
                                    if (queue != null) {
                                        queue.removeFiles(selectedItems);
                                    }
                                }
                                TransferControl task = ServiceLocator.get(DownloadFileStore.class)
                                        .getTask(download);
                                // When the store has no task for the record, a DownloadTask is
                                // built around it only to pause it.
                                if (task != null) {
                                    task.pause();
                                } else {
                                    DownloadTask task3 = new DownloadTask(download);
                                    task3.pause();
                                }
                            }
                        }
                        BatchFile history = ServiceLocator.get(BatchFileStore.class)
                                .findOperationHistory(item);
                        // A history that is neither FINISHED nor FAILED counts as busy and gets
                        // the same handling as an in-progress download.
                        if (history != null && (history.getState() != TransferState.FINISHED && history.getState() != TransferState.FAILED)) {
                            if (selectedItems.size() == 1) {
                                interupted = true;
                                break;
                            } else {
                                // remove returns false when the download check above already
                                // dropped this item, so the index is not stepped back twice.
                                if (selectedItems.remove(item)) {
                                    i--;
                                }
                            }
                        }
                    }
                    // If the run was interrupted or every item was dropped, event 67 is sent and
                    // nothing is deleted.
                    if (selectedItems.size() == 0 || interupted) {
                        ServiceLocator.get(EventDispatcher.class).dispatch(67);
                        return;
                    }
                    // If some items were dropped but not all, event 67 is sent and deletion goes
                    // on with the rest.
                    if (items.size() > selectedItems.size()) {
                        ServiceLocator.get(EventDispatcher.class).dispatch(67);
                    }
                    List<BatchFile> operations = BatchOperationFactory.createOperations(serverId, selectedItems, operation, null);
                    // save sits in the inner loop, so each operation is saved once per selected
                    // item. An item matching several operations keeps the last match as its task
                    // holder.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        FileEntry item = selectedItems.get(i);
                        for (int j = 0; j < operations.size(); j++) {
                            BatchFile newOperation = operations.get(j);
                            newOperation.save();
                            if (newOperation.matchesItem(item, newOperation)) {
                                item.setTaskHolder(newOperation);
                            }
                        }
                    }
                    List<BatchFile> tasksToExecute = new ArrayList<BatchFile>();
                    // Every operation is queued, and it is marked pending when BatchFileStore says
                    // it must wait. Only index 0 can start now: with three operations and a free
                    // first one, one starts and two are only queued.
                    for (int i = 0; i < operations.size(); i++) {
                        BatchFile curent = operations.get(i);
                        if (ServiceLocator.get(BatchFileStore.class).shouldWait(curent)) {
                            curent.setInPending(true);
                            curent.update();
                            curent.addInQueue();
                        } else {
                            curent.setInPending(false);
                            curent.update();
                            curent.addInQueue();
                            if (i == 0) {
                                tasksToExecute.add(curent);
                            }
                        }
                    }
                    for (BatchFile batchFile : tasksToExecute) {
                        TransferControl task = ServiceLocator.get(BatchFileStore.class).getTask(batchFile);
                        if (task != null) {
                            task.start();
                        }
                    }
                }
            }).start();
        }
    }
}
