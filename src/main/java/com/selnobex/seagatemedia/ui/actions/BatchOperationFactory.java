/*
 * Splits a selection of file entries into BatchFile operations for one BatchAction.
 * createOperations picks the strategy: copies are sorted and walked through processItem, which
 * opens a new batch whenever the current one rejects an item; playlist deletes of several items
 * are grouped by owner id; the other handled actions get one batch with every item. finishBatch
 * and createSingleOperation stamp destination, owner id and version, and matchesAny checks whether
 * an item is already in a saved batch.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.text.TextUtils;

import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.uicommon.model.Displayable;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.RemoteFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BatchOperationFactory {

    /**
     * Puts plain files first, by ascending byte size, and folders last: a folder scores -1, a
     * non-folder RemoteFile its size, anything else 0. A folder against a 10-byte file gives 1, a
     * 5-byte file against a 10-byte file gives -1, and two folders compare equal.
     */
    private static Comparator<FileEntry> folderFirstComparator = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry entry1, FileEntry entry2) {

            // folders are ordered after files, files by size
            long folderCoeff1 = entry1 instanceof Folder ? -1 : 0;
            if (!(entry1 instanceof Folder) && entry1 instanceof RemoteFile) {
                folderCoeff1 = ((RemoteFile) entry1).getSizeBytes();
            }
            long folderCoeff2 = entry2 instanceof Folder ? -1 : 0;
            if (!(entry2 instanceof Folder) && entry2 instanceof RemoteFile) {
                folderCoeff2 = ((RemoteFile) entry2).getSizeBytes();
            }
            if (folderCoeff1 == -1 && folderCoeff2 != -1) {
                return 1;
            }
            if (folderCoeff1 != -1 && folderCoeff2 == -1) {
                return -1;
            }
            if (folderCoeff1 > folderCoeff2) {
                return 1;
            } else if (folderCoeff1 < folderCoeff2) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Returns an empty list for a null action or any action outside the switch. items must be
     * non-null for every handled action; destination is passed on only for copy, move and rename.
     */
    public static List<BatchFile> createOperations(String operation,
                                                   List<FileEntry> items,
                                                   BatchAction action,
                                                   String destination) {

        List<BatchFile> batches = new ArrayList<>();
        if (action == null) {
            return batches;
        }
        switch (action) {
            case COPY_FILES_AND_FOLDERS:
                batches = createCopyOperations(operation, items, action, destination);
                break;
            case DELETE_FILES_AND_FOLDERS:
            case DELETE_MUSIC_ALBUMS:
            case DELETE_PHOTO_ALBUMS:
            case DELETE_VIDEO_ALBUMS:
            case DELETE_DOC_ALBUMS:
                batches.add(createSingleOperation(operation, items, action, null));
                break;
            case DELETE_MUSIC_PLAYLIST:
            case DELETE_PHOTO_PLAYLIST:
                // One item, or none, gives one batch; several playlists are split per owner id.
                if (items.size() > 1) {
                    batches = groupItemsByName(operation, items, action);
                } else {
                    batches.add(createSingleOperation(operation, items, action, null));
                }
                break;
            case MOVE_FILES_AND_FOLDERS:
            case RENAME_FILES_AND_FOLDERS:
            case RENAME_MUSIC_PLAYLIST:
            case RENAME_PHOTO_PLAYLIST:
                batches.add(createSingleOperation(operation, items, action, destination));
                break;

        }

        return batches;
    }

    /**
     * Makes one BatchFile per distinct owner id, which is the Displayable subtitle with null or
     * empty mapped to "". The first item of an owner sets the batch version from its rank; later
     * ones are offered to that batch through canAccept, whose result is not checked.
     * Non-Displayable entries are skipped. Subtitles "a", "b", "a" give two batches.
     */
    private static List<BatchFile> groupItemsByName(String operation,
                                                    List<FileEntry> items,
                                                    BatchAction action) {
        List<BatchFile> batches = new ArrayList<>();
        BatchFile batch = new BatchFile(operation, action);
        for (FileEntry item : items) {
            if (item instanceof Displayable) {
                BatchFile savedBatch = null;
                String ownerId = ((Displayable) item).getSubtitle();
                ownerId = TextUtils.isEmpty(ownerId) ? "" : ownerId;
                for (BatchFile batchFile : batches) {
                    if (batchFile.getPlayListOwnerId().equals(ownerId)) {
                        savedBatch = batchFile;
                        break;
                    }
                }
                if (savedBatch != null) {
                    savedBatch.canAccept(item);
                } else {
                    batch = new BatchFile(operation, action);
                    int versionNo = ((Displayable) item).getRank();
                    ownerId = TextUtils.isEmpty(ownerId) ? "" : ownerId;
                    batch.setPlayListOwnerId(ownerId);
                    batch.setVersionNo(versionNo);
                    batch.canAccept(item);
                    batches.add(batch);
                }
            }
        }

        return batches;
    }

    /**
     * Create a list of BatchFiles on copy operation
     *
     * @param items  items
     * @param action operation action
     * @return list of BatchFiles
     */
    private static List<BatchFile> createCopyOperations(String operation,
                                                      List<FileEntry> items,
                                                      BatchAction action,
                                                      String destination) {
        List<BatchFile> batches = new ArrayList<>();
        // sortItems reorders the caller's list in place: files by ascending size, then folders.
        items = sortItems(items, folderFirstComparator, SortDirection.ASC);
        BatchFile batch = null;
        // The batch returned for one item is handed to the next; null makes processItem start a
        // fresh batch.
        for (int i = 0; i < items.size(); i++) {
            FileEntry item = items.get(i);
            batch = processItem(item, i, batch, operation, action, destination,
                    items, batches, false);
        }

        return batches;
    }

    /**
     * Places one copy item and returns the batch for the next item. If the current batch rejects
     * the item while isAccepted is true, it is finished and saved and null is returned. Otherwise
     * the rejecting batch is saved, except in recursive lastChance calls, and fresh batches are
     * tried recursively until one accepts the item, the chain returns null, or a saved batch
     * already matches it. A one-item list or the last index also saves the current batch when the
     * item is not yet in any saved batch.
     */
    private static BatchFile processItem(FileEntry item,
                                         int index,
                                         BatchFile batch,
                                         String operation,
                                         BatchAction action,
                                         String destination,
                                         List<FileEntry> items,
                                         List<BatchFile> batches,
                                         boolean lastChance) {
        // lazy initialization
        if (batch == null) {
            batch = new BatchFile(operation, action);
        }

        // check if a new batch object should be created
        if (!batch.canAccept(item)) {
            if (batch.isAccepted()) {
                finishBatch(batch, item, destination);
                batches.add(batch);
                return null;
            } else {
                if (!lastChance) {
                    batches.add(finishBatch(batch, item, destination));
                }
                // Each pass hands in null so a new BatchFile is built for the same item.
                while (null != batch
                        && !batch.isAccepted()
                        && !matchesAny(item, batches)) {
                    batch = processItem(item, index, null, operation, action, destination,
                            items, batches, true);
                }
            }
        }

        // if it contains only one element and could not be saved - save it
        if (batch != null && batch.isAccepted()
                && items.size() == 1
                && !matchesAny(item, batches)) {
            finishBatch(batch, item, destination);
            batches.add(batch);
        }

        // handle the last item
        if (index == items.size() - 1
                && !matchesAny(item, batches)) {
            // The final item closes the current batch so it is not dropped when the copy loop
            // ends.
            finishBatch(batch, item, destination);
            batches.add(batch);
        }
        return batch;
    }

    /**
     * Stops at the first batch whose matchesItem reports the item, passing that batch as both
     * receiver and argument; no batches gives false.
     */
    private static boolean matchesAny(FileEntry item, List<BatchFile> batches) {
        boolean hasMatch = false;
        for (BatchFile savedFile : batches) {
            hasMatch = savedFile.matchesItem(item, savedFile);
            if (hasMatch) {
                break;
            }
        }
        return hasMatch;
    }

    /**
     * Returns the same batch after stamping it. A null or empty destination leaves any earlier one
     * in place; owner id and version come from the given item, so a Displayable with a null
     * subtitle and rank 2 yields owner "" and version 2. The accepted flag is reset to false.
     */
    private static BatchFile finishBatch(BatchFile batch, FileEntry item, String destination) {
        if (!TextUtils.isEmpty(destination)) {
            batch.setDestination(destination);
        }
        if (item instanceof Displayable) {
            String ownerId = ((Displayable) item).getSubtitle();
            ownerId = TextUtils.isEmpty(ownerId) ? "" : ownerId;
            int versionNo = ((Displayable) item).getRank();
            batch.setPlayListOwnerId(ownerId);
            batch.setVersionNo(versionNo);
        }
        batch.setAccepted(false);
        return batch;
    }

    /**
     * Puts every item in one batch. Owner id and version are overwritten per Displayable item, so
     * the last one wins: subtitles "x" then null with ranks 1 then 3 leave owner "" and version 3.
     */
    private static BatchFile createSingleOperation(String operation,
                                                   List<FileEntry> items,
                                                   BatchAction action,
                                                   String destination) {
        BatchFile batch = new BatchFile(operation, action);

        if (!TextUtils.isEmpty(destination)) {
            batch.setDestination(destination);
        }

        for (FileEntry entry : items) {
            if (entry instanceof Displayable) {
                Displayable displayable = (Displayable) entry;
                String ownerId = displayable.getSubtitle();
                int versionNo = displayable.getRank();
                ownerId = TextUtils.isEmpty(ownerId) ? "" : ownerId;
                batch.setPlayListOwnerId(ownerId);
                batch.setVersionNo(versionNo);
            }
            batch.canAccept(entry);
        }

        return batch;
    }

    /**
     * Sort the list of entries ascending/descending
     *
     * @param items      list of entries
     * @param comparator comparator
     * @param direction  sort direction
     * @return sorted items
     */
    private static List<FileEntry> sortItems(List<FileEntry> items,
                                             Comparator<FileEntry> comparator,
                                             SortDirection direction) {
        // Sorts items in place and returns that same list; DESC reverses the ascending result.
        List<FileEntry> sortedItems = items;
        switch (direction) {
            case ASC:
                Collections.sort(items, comparator);
                break;
            case DESC:
                Collections.sort(items, comparator);
                Collections.reverse(items);
                break;
        }
        return sortedItems;
    }
}
