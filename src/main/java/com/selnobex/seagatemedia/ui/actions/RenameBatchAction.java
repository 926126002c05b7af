/*
 * Renames one selected entry by queueing a rename BatchFile whose destination is the chosen name,
 * working on a new background thread. It refuses when the entry's download record or saved batch
 * operation is neither FINISHED nor FAILED, and dispatches event 67 instead.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch rename operation
 */
public class RenameBatchAction extends ItemAction {

    /**
     * Reports that this action needs a destination; perform uses the name field as that
     * destination.
     */
    @Override
    public boolean requiresDestination() {
        return true;
    }

    @Override
    protected void perform() {
        final FileEntry item = getItem();
        // Without an item or a non-empty name nothing happens and no thread is started.
        if (item == null || TextUtils.isEmpty(name)) {
            return;
        }
        (new Thread(new Runnable() {
            @Override
            public void run() {
                BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                // The device id is passed as the operation of the new batch.
                String operation = businessManager.appState.getDeviceId();
                DownloadFileStore downloadFileStore =
                        ServiceLocator.get(DownloadFileStore.class);
                DownloadFile history = downloadFileStore.getDownloadTransferHistory(item);
                boolean inProgress = history != null
                        && (history.getState() != TransferControl.TransferState.FINISHED
                        && history.getState() != TransferControl.TransferState.FAILED);
                BatchFileStore fileStore = ServiceLocator.get(BatchFileStore.class);
                BatchFile savedOperation = fileStore.findOperationHistory(item);
                // && binds tighter than ||, so this is (saved operation exists and is still
                // running) or the earlier download result.
                inProgress = savedOperation != null
                        && (savedOperation.getState() != TransferControl.TransferState.FINISHED
                        && savedOperation.getState() != TransferControl.TransferState.FAILED)
                        || inProgress;
                if (inProgress) {
                    ServiceLocator.get(EventDispatcher.class).dispatch(67);
                    return;
                }
                List<FileEntry> fileEntries = new ArrayList<>();
                fileEntries.add(item);
                String newName = name;
                // For RENAME_FILES_AND_FOLDERS createOperations returns one batch, carrying the
                // new name as its destination when that name is non-empty.
                List<BatchFile> batches = BatchOperationFactory.createOperations(operation,
                        fileEntries, BatchAction.RENAME_FILES_AND_FOLDERS, newName);

                if (batches.size() > 0) {
                    BatchFile batch = batches.get(0);
                    batch.save();
                    if (batch.matchesItem(item, batch)) {
                        item.setTaskHolder(batch);
                    }
                    BatchFileStore batchFileStore =
                            ServiceLocator.get(BatchFileStore.class);
                    // Both paths set the pending flag and write it with update before queueing;
                    // only the non-waiting path fetches the task from the store and starts it, and
                    // a null task leaves the batch queued but not started.
                    if (batchFileStore.shouldWait(batch)) {
                        batch.setInPending(true);
                        batch.update();
                        batch.addInQueue();
                    } else {
                        batch.setInPending(false);
                        batch.update();
                        batch.addInQueue();
                        TransferControl batchFile =
                                batchFileStore.getTask(batch);
                        if (batchFile != null) {
                            batchFile.start();
                        }
                    }
                }
            }
        })).start();
    }
}
