package com.selnobex.seagatemedia.ui.actions;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues server-side deletion of the selected albums as batch operations. Items that are
 * downloading or already in an unfinished batch are skipped.
 */
public class DeleteAlbumsTask extends BaseTask {

    private ContentListType albumType;

    public void setAlbumType(final ContentListType aType) {
        this.albumType = aType;
    }

    @Override
    protected void perform() {
        // An empty selection does nothing and dispatches no event.
        if (this.selectedItems.size() > 0) {

            // Store lookups and batch persistence run on a new thread, not on the caller's thread.
            new Thread(new Runnable() {
                public void run() {
                    boolean actionEnded = false;

                    //get serverId
                    String serverId = ServiceLocator.get(BusinessManager.class)
                            .appState.getServerId();

                    List<FileEntry> selectedItems2 = new ArrayList<FileEntry>(selectedItems);
                    BatchFile.BatchAction action = null;
                    // Any album type other than these four leaves action null, and it is passed to
                    // the factory as it is.
                    if (albumType == ContentListType.MUSIC_ALBUMS) {
                        action = BatchFile.BatchAction.DELETE_MUSIC_ALBUMS;
                    } else if (albumType == ContentListType.PHOTOS_ALBUMS) {
                        action = BatchFile.BatchAction.DELETE_PHOTO_ALBUMS;
                    } else if (albumType == ContentListType.VIDEO_ALBUMS) {
                        action = BatchFile.BatchAction.DELETE_VIDEO_ALBUMS;
                    } else if (albumType == ContentListType.DOCUMENT_ALBUMS) {
                        action = BatchFile.BatchAction.DELETE_DOC_ALBUMS;
                    }
                    //Leave out selected items that are still downloading or in a running batch.
                    // If the only selected item is busy, cancel the operation.

                    for (int i = 0; i < selectedItems2.size(); i++) {
                        FileEntry anItem = selectedItems2.get(i);

                        //is being downloaded
                        DownloadFile dfile = ServiceLocator
                                .get(DownloadFileStore.class)
                                .getDownloadTransferHistory(anItem);
                        // A download only makes an item busy when it belongs to the current server
                        // and is IN_PROGRESS. Downloads from other servers are ignored.
                        if (dfile != null && dfile.getServerId().equals(serverId)) {
                            if (dfile.getState() == TransferControl.TransferState.IN_PROGRESS) {
                                if (selectedItems2.size() == 1) {
                                    actionEnded = true;
                                    break;
                                } else {
                                    selectedItems.remove(anItem);
                                }
                            }
                        }

                        BatchFile aBatchFile = ServiceLocator.get(
                                BatchFileStore.class)
                                .findOperationHistory(anItem);

                        // Any batch state other than FAILED or FINISHED counts as running and
                        // blocks the item.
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

                    // Event 67 is dispatched and no batch is created when nothing is left, or when
                    // the only selected item was busy.
                    if (selectedItems.size() == 0 || actionEnded) {
                        //no more items to process
                        EventDispatcher messageBus = ServiceLocator
                                .get(EventDispatcher.class);
                        messageBus.dispatch(67);
                        return;
                    }

                    // If some items were dropped, event 67 is dispatched once and deletion goes on
                    // with the rest.
                    if (selectedItems2.size() > selectedItems.size()) {
                        EventDispatcher messageBus = ServiceLocator
                                .get(EventDispatcher.class);
                        messageBus.dispatch(67);
                    }

                    List<BatchFile> batchFiles = BatchOperationFactory.createOperations(
                            serverId, selectedItems, action, null);

                    // save() runs inside the inner loop, so each batch is saved once per selected
                    // item. A batch is attached to every entry it matches.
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

                    // Every batch is queued. Batches that must wait are marked pending and the
                    // others are marked not pending. Only the batch at index 0 is started here,
                    // and only if it need not wait.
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

                    // A batch with no registered task is not started.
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
     * Returns true, so a destination is required for this task.
     */
    @Override
    public boolean requiresDestination() {
        return true;
    }
}
