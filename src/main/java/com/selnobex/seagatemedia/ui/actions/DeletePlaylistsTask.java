/*
 * Deletes the selected playlists by queuing batch operations on a worker thread, after setting
 * busy entries aside. An entry whose download on the current server is in progress, or which
 * belongs to a batch not yet FAILED or FINISHED, is dropped from selectedItems. If it was the only
 * entry, the whole action ends instead. Event 67 is dispatched when anything was dropped or
 * nothing remains. The remaining entries become batches from BatchOperationFactory, with the
 * action chosen by playlistType. Each batch is saved and linked to its entries, marked pending or
 * not according to BatchFileStore.shouldWait, and queued. Only the first batch can be started
 * directly.
 */
package com.selnobex.seagatemedia.ui.actions;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.ArrayList;
import java.util.List;

public class DeletePlaylistsTask extends BaseTask {

    /**
     * Picks the batch action; any type other than music or photo playlists passes a null action to
     * the factory.
     */
    private ContentListType playlistType;

    public void setPlaylistType(final ContentListType aType) {
        this.playlistType = aType;
    }

    /**
     * The lock covers only starting the thread, since the work runs after perform returns; an
     * empty selection starts nothing and dispatches nothing.
     */
    @Override
    public synchronized void perform() {
        if (this.selectedItems.size() > 0) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean actionEnded = false;

                    //get serverId
                    String serverId = ServiceLocator.get(BusinessManager.class)
                            .appState.getServerId();

                    // The copy keeps the loop's list stable while entries are removed from
                    // selectedItems; its size drives the single-entry checks and the later removal
                    // check.
                    List<FileEntry> selectedItems2 = new ArrayList<FileEntry>(selectedItems);

                    //Pause downloads of the selected items that are not in progress; leave out
                    // items that are still downloading or in a running batch. If the only
                    // selected item is busy, cancel the operation.

                    for (int i = 0; i < selectedItems2.size(); i++) {
                        FileEntry anItem = selectedItems2.get(i);

                        //download history on the current server
                        DownloadFile dfile = ServiceLocator
                                .get(DownloadFileStore.class)
                                .getDownloadTransferHistory(anItem);
                        if (dfile != null && dfile.getServerId().equals(serverId)) {
                            // Only downloads that are not in progress are paused; a paused entry
                            // can still be dropped below if it sits in a running batch.
                            if (dfile.getState() != TransferControl.TransferState.IN_PROGRESS) {
                                TransferControl transferTaskDownload = 
                                        ServiceLocator
                                                .get(DownloadFileStore.class).getTask(dfile);
                                if (transferTaskDownload != null) {
                                    transferTaskDownload.pause();
                                } else {
                                    DownloadTask downTask = new DownloadTask(dfile);
                                    downTask.pause();
                                }
                            } else {
                                // A single busy entry ends the whole action; with three entries
                                // and one busy, only that one is removed and the other two go on.
                                if (selectedItems2.size() == 1) {
                                    actionEnded = true;
                                    break;
                                } else {
                                    // List.remove(Object) matches by equals, so this removes the
                                    // first entry equal to anItem.
                                    selectedItems.remove(anItem);
                                }
                            }

                        }

                        //is in running batch
                        BatchFile aBatchFile = ServiceLocator.get(
                                BatchFileStore.class)
                                .findOperationHistory(anItem);

                        // Any batch state other than FAILED or FINISHED counts as running.
                        if (aBatchFile != null &&
                                aBatchFile.getState() != TransferControl.TransferState.FAILED &&
                                aBatchFile.getState() != TransferControl.TransferState.FINISHED) {

                            //we found a running task for this item
                            if (selectedItems2.size() == 1) {
                                actionEnded = true;
                                break;
                            } else {
                                selectedItems.remove(anItem);
                            }
                        }

                    }

                    // The same event is sent whether the list became empty or the action ended,
                    // and no batches are created.
                    if (selectedItems.size() == 0 || actionEnded) {
                        //no more items to process
                        EventDispatcher messageBus = ServiceLocator
                                .get(EventDispatcher.class);
                        messageBus.dispatch(67);
                        return;
                    }

                    // Some entries were dropped but others remain, so the event is sent and
                    // processing continues with the rest.
                    if (selectedItems2.size() > selectedItems.size()) {
                        EventDispatcher messageBus = ServiceLocator
                                .get(EventDispatcher.class);
                        messageBus.dispatch(67);
                    }

                    BatchFile.BatchAction action = null;
                    if (playlistType == ContentListType.MUSIC_PLAYLISTS) {
                        action = BatchFile.BatchAction.DELETE_MUSIC_PLAYLIST;
                    } else if (playlistType == ContentListType.PHOTO_PLAYLISTS) {
                        action = BatchFile.BatchAction.DELETE_PHOTO_PLAYLIST;
                    }

                    List<BatchFile> batchFiles = BatchOperationFactory.createOperations(
                            serverId, selectedItems, action, null);

                    // Each batch is saved before matchesItem checks it; when several batches match
                    // one entry, the last one linked wins.
                    for (int i = 0; i < selectedItems.size(); i++) {
                        FileEntry fileEntry = selectedItems.get(i);
                        for (int j = 0; j < batchFiles.size(); j++) {
                            BatchFile aBatch = batchFiles.get(j);
                            aBatch.save();
                            if (aBatch.matchesItem(fileEntry, aBatch)) {
                                fileEntry.setBatchFile(aBatch);
                            }
                        }
                    }

                    List<BatchFile> toStart = new ArrayList<BatchFile>();

                    // Waiting and non-waiting batches are both queued; only the batch at index 0
                    // can go into toStart, so at most one is started here, for example batch 0 out
                    // of 0 to 2 when none must wait.
                    for (int i = 0; i < batchFiles.size(); i++) {
                        BatchFile aBatch = batchFiles.get(i);
                        boolean shouldWait = ServiceLocator
                                .get(BatchFileStore.class)
                                .shouldWait(aBatch);
                        if (shouldWait) {
                            aBatch.setInPending(true);
                            aBatch.update();
                            aBatch.addInQueue();
                        } else {
                            aBatch.setInPending(false);
                            aBatch.update();
                            aBatch.addInQueue();
                            if (i == 0) {
                                toStart.add(aBatch);
                            }
                        }
                    }

                    // A batch starts only if the store holds a task for it; otherwise it stays in
                    // the queue.
                    for (BatchFile aBatch : toStart) {
                        TransferControl transferTask = ServiceLocator
                                .get(BatchFileStore.class)
                                .getTask(aBatch);
                        if (transferTask != null) {
                            transferTask.start();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Unlike the other tasks here, this one reports that it needs a destination.
     */
    @Override
    public boolean requiresDestination() {
        return true;
    }
}
