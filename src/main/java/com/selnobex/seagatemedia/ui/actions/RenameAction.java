/*
 * Renames a single selected track or album by queueing a batch operation on a new thread. perform
 * reads the entry from getItem and the new text from the inherited name field. It refuses while an
 * earlier batch for that entry is neither FINISHED nor FAILED. Otherwise it builds a rename batch
 * through BatchOperationFactory, saves it, links it to the entry and enqueues it, and starts its
 * transfer at once unless BatchFileStore says it must wait.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.model.Album;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Track;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class RenameAction extends ItemAction {
    @Override
    protected void perform() {
        final FileEntry fileEntry = getItem();
        // Without a single selected entry or a non-empty name, nothing runs, so setName has to be
        // called before perform.
        if(fileEntry == null || TextUtils.isEmpty(name))
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String deviceName = ServiceLocator.get(BusinessManager.class).appState.getDeviceName();
                BatchFile existBatchFile = ServiceLocator.get(BatchFileStore.class).findOperationHistory(fileEntry);
                // A history entry in any state other than FINISHED or FAILED blocks the rename and
                // dispatches event 67 instead; no entry at all lets it proceed.
                if(existBatchFile != null && existBatchFile.getState() !=
                        TransferControl.TransferState.FINISHED && existBatchFile.getState() !=
                        TransferControl.TransferState.FAILED) {
                    //Rename not possible
                    EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
                    dispatcher.dispatch(67);
                    return;
                }
                List<FileEntry> fileEntries = new ArrayList<FileEntry>();
                fileEntries.add(fileEntry);
                List<BatchFile> batchFiles = null;
                // Only Track and Album map to a rename action; any other entry leaves batchFiles
                // null and the thread ends without queueing anything.
                if(fileEntry instanceof Track)
                    batchFiles = BatchOperationFactory.createOperations(deviceName, fileEntries, BatchFile.BatchAction.RENAME_MUSIC_PLAYLIST, name);
                else if(fileEntry instanceof Album)
                    batchFiles = BatchOperationFactory.createOperations(deviceName, fileEntries, BatchFile.BatchAction.RENAME_PHOTO_PLAYLIST, name);
                if(batchFiles != null && batchFiles.size() > 0){
                    // Only one entry was passed in, so only the first batch is used.
                    BatchFile batchFile = batchFiles.get(0);
                    batchFile.save();

                    // The entry is linked to the batch only when matchesItem confirms they
                    // correspond.
                    if(batchFile.matchesItem(fileEntry, batchFile))
                        fileEntry.setBatchFile(batchFile);
                    BatchFileStore batchFileStore = ServiceLocator.get(BatchFileStore.class);
                    // Both branches set the pending flag, update and enqueue the batch; only the
                    // non-waiting branch fetches its task and starts it, and a null task leaves
                    // the batch queued but not started.
                    if(batchFileStore.shouldWait(batchFile)){
                        batchFile.setInPending(true);
                        batchFile.update();
                        batchFile.addInQueue();
                    } else {
                        batchFile.setInPending(false);
                        batchFile.update();
                        batchFile.addInQueue();
                        TransferControl control = batchFileStore.getTask(batchFile);
                        if (control != null) {
                            control.start();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean requiresDestination() {
        return true;
    }
}
