/*
 * Copies the selected file entries to a destination on the current server as batch operations. The
 * destination arrives through onNameChosen. execute calls perform, which does the work on a new
 * thread. There it drops items that already have an active download or an unfinished batch, and
 * builds COPY batches through BatchOperationFactory. It then links each item to its batch and
 * queues the batches, possibly starting the first one directly. Event 67 is dispatched when items
 * were dropped or nothing is left to copy.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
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

/**
 * Copy operation class
 */
public class CopyOperation extends FileOperation implements NameCallback {
    /**
     * the destination path
     */
    private String destination;

    @Override
    public void execute() {
        // A missing selection or destination is only logged here. perform then does nothing.
        if (selectedItems.size() == 0) {
            AppLogger.getInstance().log(Level.WARNING,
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
        // Repeats the checks from execute, so a missing input makes this a no-op.
        if (selectedItems.size() > 0 && !TextUtils.isEmpty(destination)) {

            Thread copy = new Thread(new Runnable() {

                @Override
                public void run() {
                    // check whether any of the items can be copied at all
                    boolean waitForOlderCopies = false;
                    String currentServerId = ServiceLocator
                            .get(BusinessManager.class).appState.getCurrentServerId();

                    // This is a snapshot: the loop removes entries from selectedItems, so
                    // iterating the copy keeps its indexes stable.
                    List<FileEntry> items = new ArrayList<FileEntry>(selectedItems);
                    for (int i = 0; i < items.size(); i++) {
                        FileEntry fileEntry = items.get(i);

                        DownloadFile download = ServiceLocator.get(DownloadFileStore.class)
                                .getDownloadTransferHistory(fileEntry);

                        // Only an in-progress download on the current server blocks an item.
                        if (download != null && download.getServerId().equals(currentServerId)
                                && download.getState() == TransferControl.TransferState.IN_PROGRESS) {
                            // With a single selected item the whole copy waits; with more, only
                            // this item is dropped. For example, 3 items with one busy leave 2 to
                            // copy.
                            if (items.size() == 1) {
                                waitForOlderCopies = true;
                                break;
                            } else {
                                selectedItems.remove(fileEntry);
                            }
                        }

                        BatchFile copyTask = ServiceLocator.get(BatchFileStore.class)
                                .findOperationHistory(fileEntry);

                        // Any batch state other than FINISHED or FAILED counts as still running.
                        // An item already dropped for its download may be removed again here,
                        // which leaves the list unchanged.
                        if (copyTask != null
                                && copyTask.getState() != TransferControl.TransferState.FINISHED
                                && copyTask.getState() != TransferControl.TransferState.FAILED) {

                            if (items.size() == 1) {
                                waitForOlderCopies = true;
                                break;
                            } else {
                                selectedItems.remove(fileEntry);
                            }
                        }
                    }

                    // Nothing is copied when every item was dropped or when the single item is
                    // busy.
                    if (selectedItems.size() == 0 || waitForOlderCopies) {
                        ServiceLocator.get(EventDispatcher.class).dispatch(67);
                    } else {
                        // Here some items went ahead and some were dropped, so the event is sent
                        // and the remaining items are still copied.
                        if (items.size() > selectedItems.size()) {
                            ServiceLocator.get(EventDispatcher.class).dispatch(67);
                        }
                        // batch operation
                        List<BatchFile> batches = BatchOperationFactory.createOperations(
                                currentServerId,
                                selectedItems,
                                BatchFile.BatchAction.COPY_FILES_AND_FOLDERS,
                                destination);

                        // Each item is linked to every batch whose matchesItem accepts it, and
                        // save is called on each batch once per item.
                        for (int i = 0; i < selectedItems.size(); i++) {
                            FileEntry item = selectedItems.get(i);
                            for (int j = 0; j < batches.size(); j++) {
                                BatchFile batchFile = batches.get(j);
                                batchFile.save();
                                if (batchFile.matchesItem(item, batchFile)) {
                                    item.setTaskHolder(batchFile);
                                }
                            }
                        }

                        List<BatchFile> waitingEnqueues = new ArrayList<BatchFile>();

                        for (int i = 0; i < batches.size(); i++) {
                            BatchFile batch = batches.get(i);
                            // Every batch is updated and queued; shouldWait only decides the
                            // pending flag set first.
                            if (ServiceLocator.get(BatchFileStore.class).shouldWait(batch)) {
                                batch.setInPending(true);
                                batch.update();
                                batch.addInQueue();
                            } else {
                                batch.setInPending(false);
                                batch.update();
                                batch.addInQueue();
                                // Only the batch at index 0, when it need not wait, is collected
                                // for an immediate start.
                                if (i == 0) {
                                    waitingEnqueues.add(batch);
                                }
                            }
                        }

                        for (BatchFile batch : waitingEnqueues) {
                            TransferControl task = ServiceLocator.get(BatchFileStore.class)
                                    .getTask(batch);
                            // A batch with no controller registered in the store is left only
                            // queued.
                            if (task != null) {
                                task.start();
                            }
                        }
                    }
                }
            });
            copy.start();
        }
    }

    @Override
    public boolean runsInBackground() {
        // true: the copy work runs on its own thread.
        return true;
    }

    @Override
    public boolean requiresDestination() {
        // Tells callers that a destination must be chosen, which then arrives through
        // onNameChosen.
        return true;
    }

    @Override
    public void onNameChosen(String path) {
        // No check is made here; an empty or null path is caught by execute and perform.
        destination = path;
    }

}
