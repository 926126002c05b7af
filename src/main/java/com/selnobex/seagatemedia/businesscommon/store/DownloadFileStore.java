/*
 * Keeps, for one server id, the in-memory download records inherited from Store, a separate
 * download queue, and a map from each record's operation id to its DownloadTask, and persists
 * records through a DownloadFilePersistentStore. load reads the server's persisted records on a
 * new thread, drops orphans whose temp or target file is gone, pauses or re-queues unfinished
 * records, starts a limited number of tasks and then dispatches events. The queue helpers pick the
 * next record to transfer, and shouldWaitOnWan and shouldWaitOnLan ask the instance registered in
 * ServiceLocator whether a new transfer must wait. The rest resolves clashing destination names by
 * inserting a bracketed counter before the extension, and rewrites records after a server-side
 * rename. Many methods synchronize on the store, and the queue and the task map are also locked on
 * themselves whenever they are touched.
 */
package com.selnobex.seagatemedia.businesscommon.store;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.RemoteFile;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Store for media transfers
 *
 * @param <T>
 *            server item type
 */
public class DownloadFileStore<T extends ServerItem> extends Store<DownloadFile> {

    /**
     * Records waiting or running, in insertion order; addInQueue keeps at most one entry per URL,
     * and every access below locks on this list in addition to the store monitor.
     */
    private List<DownloadFile> downloadQueue = new Vector<DownloadFile>();

    /**
     * Keeps track of currently active transfers
     */
    private Map<String, TransferControl> activeTasks = new HashMap<String, TransferControl>();

    /**
     * Server whose persisted records load and hasDownloadTransfersToResume read; when it is null
     * or empty both do nothing, which is the state the no-argument constructor leaves.
     */
    private String serverId;
    /**
     * Counter for getDifferentDestinationName; it keeps growing across calls, so successive
     * clashes get (1), (2) and so on until resetDuplicatedNameIndex sets it back to 1.
     */
    private int indexName = 1;

    /**
     * Store supports persistence
     */
    private DownloadFilePersistentStore persistentStore = new DownloadFilePersistentStore();
    /**
     * Looked up once from ServiceLocator in each constructor, so a dispatcher must be registered
     * before the store is built.
     */
    private final EventDispatcher eventDispatcher;

    /**
     * Builds a store without a server id; load and hasDownloadTransfersToResume then have nothing
     * to read.
     */
    public DownloadFileStore() {
        this.serverId = null;
        eventDispatcher = ServiceLocator.get(EventDispatcher.class);
    }

    /**
     * This constructor is the one that gives load and hasDownloadTransfersToResume a server to
     * work on.
     */
    public DownloadFileStore(final String serverId) {
        this.serverId = serverId;
        eventDispatcher = ServiceLocator.get(EventDispatcher.class);
    }

    /**
     * Returns the same DownloadFilePersistentStore for the store's whole life; load and the
     * offline lookups read through it.
     */
    @Override
    public PersistentStore<DownloadFile> getPersistentStore() {
        return persistentStore;
    }

    /**
     * Restarts the bracketed suffix numbering used by updateIfDuplicateNamesDifferentUrlExists;
     * without this call, numbers continue from the last clash.
     */
    public void resetDuplicatedNameIndex() {
        indexName = 1;
    }

    /**
     * Loads the persisted items of the current server into the store on a
     * background thread.
     */
    @Override
    public void load(final boolean startTransfer) {

        // An empty or null server id skips loading entirely, so no thread starts and no events are
        // dispatched.
        if (!TextUtils.isEmpty(serverId)) {
            // All loading runs on this new thread, so the caller returns before items, tasks and
            // the queue are filled.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // Get persisted items
                    List<DownloadFile> databaseItems = getPersistentStore().listByFilter("" +
                            "server_id='" + serverId + "'");

                    // Batches are rebuilt from the full persisted list before orphans are removed,
                    // so they see every persisted record of this server.
                    ServiceLocator.get(TransferBatchManager.class).loadBatches(serverId, databaseItems);

                    // Both connection flags are read once here and reused for the whole loop, so
                    // changes during loading are not seen.
                    boolean isLanConnected = ServiceLocator.get(BusinessManager.class)
                            .sourceHelper.isLanConnected();

                    boolean isWanConnected = ServiceLocator.get(BusinessManager.class)
                            .sourceHelper.isWanConnected();

                    // if we are connected during application startup,
                    // then 1 simultaneous transfer should be allowed
                    int allowedTransfers = 1;

                    // check network connections
                    if (!isLanConnected && !isWanConnected) {
                        // With neither LAN nor WAN connected up to five records may be collected
                        // to start; with either connected the limit stays at one.
                        allowedTransfers = 5;
                    }

                    // Prefer the in memory items, falling back to the persisted ones
                    List<DownloadFile> combinedItems = items.size() > 0 ? items : databaseItems;
                    // Orphans are passed to removeAndUnBind here, so the loop below only sees
                    // records whose files still exist or that have transferred no bytes yet.
                    List<DownloadFile> progressQueue = removeOrphanTransfers(combinedItems);

                    // Tasks from earlier loads are dropped; addItem below binds a fresh
                    // DownloadTask for each unfinished record.
                    synchronized (activeTasks) {
                        activeTasks.clear();
                    }

                    // Records chosen to start; the loop only collects them, and they are started
                    // after the loop ends.
                    List<DownloadFile> itemsToStart = new Vector<DownloadFile>();

                    for (DownloadFile item : progressQueue) {
                        // Adds the record to items if it is not already there and binds a task
                        // when it is not FINISHED.
                        addItem(item);

                        update(item);

                        // Points the absolute URL at the current base address and records whether
                        // the device is offline.
                        updateFullPathRemoteUrlOnBaseAddressChange(item);

                        // A record saved as IN_PROGRESS is turned into a resumable PAUSED one and
                        // persisted before the queue decisions below.
                        if (item.getState() == TransferState.IN_PROGRESS) {
                            // Transfers left in progress are paused on load
                            item.setState(TransferState.PAUSED);
                            item.setResumable(true);
                            update(item);
                        }

                        // Every unfinished record is queued; records not PAUSED are also flagged
                        // pending, and a FAILED one is first reset to NOT_STARTED and made
                        // resumable.
                        if (item.getState() != TransferState.FINISHED) {
                            if (item.getState() != TransferState.PAUSED) {
                                if (item.getState() == TransferState.IN_PROGRESS
                                        || item.getState() == TransferState.FAILED) {
                                    item.setState(TransferState.NOT_STARTED);
                                    item.setResumable(true);
                                }
                                item.setInPending(true);
                                update(item);
                            }
                            addInQueue(item);
                        }
                        // Holding the store lock groups getNextInQueue and isQueueInProgress into
                        // one decision for this record.
                        synchronized (DownloadFileStore.this) {
                            // The size()==0 test always lets the first candidate through; e.g.
                            // with allowedTransfers 1, once one record is collected every later
                            // iteration skips this block.
                            if (startTransfer && (itemsToStart.size() < allowedTransfers ||
                                    itemsToStart.size() == 0)) {
                                // On LAN the candidate becomes the first eligible queued record
                                // instead of the current one, and it is null when none qualifies;
                                // off LAN the current record is the candidate.
                                if (isLanConnected) {
                                    item = getNextInQueue();
                                }

                                // A candidate is collected only while no queued record is
                                // IN_PROGRESS; otherwise a candidate that is not IN_PROGRESS,
                                // FINISHED or FAILED is just flagged pending and saved.
                                if (item != null && !isQueueInProgress()) {
                                    if (!itemsToStart.contains(item)
                                            && item.getState() != TransferState.FINISHED) {
                                        itemsToStart.add(item);
                                    }
                                } else if (item != null &&
                                        item.getState() != TransferState.IN_PROGRESS
                                        && item.getState() != TransferState.FINISHED
                                        && item.getState() != TransferState.FAILED) {
                                    item.setInPending(true);
                                    update(item);
                                }
                            }
                        }

                    }

                    // Chosen records leave the pending and resumable states, are persisted, and
                    // their bound task is started; a record with no bound task is skipped.
                    for (DownloadFile item : itemsToStart) {
                        item.setInPending(false);
                        item.setResumable(false);
                        update(item);
                        TransferControl task = getTask(item);
                        if (task != null) {
                            task.start();
                        }
                    }

                    if (startTransfer) {
                        // Dispatched only when this load was asked to start transfers.
                        eventDispatcher.dispatch(57);
                    }

                    // Dispatched after every load of a non-empty server id, whether or not
                    // anything started.
                    eventDispatcher.dispatch(96);

                }
            });
            thread.start();
        }

    }

    /**
     * Add transfer item to the store and its task to tasks list
     *
     * @param item
     *            transfer item
     */
    private synchronized void addItem(DownloadFile item) {
        // The duplicate check relies on the record's equals, so reloading the same records does
        // not add them twice.
        if (!items.contains(item)) {
            items.add(item);
        }

        // FINISHED records stay in the list as history but get no task.
        if (item.getState() != TransferState.FINISHED) {
            addTask(item);
        }
    }

    /**
     * Add item and task
     *
     * @param item
     *            transfer item
     * @return <b>true</b> if item added
     */
    public synchronized boolean addAndBind(DownloadFile item) {
        // Unlike addItem, a task is bound even for a FINISHED record; the returned flag is
        // whatever Store.add reports.
        boolean result = add(item);
        addTask(item);
        return result;
    }

    /**
     * Add all items to store and create tasks for those
     *
     * @param items
     *            transfer media items
     * @return always <b>false</b>
     */
    public synchronized boolean addAllAndBind(Collection<DownloadFile> items, boolean transferHistory) {
        // Every record in the collection gets a task, finished or not, and addTask skips operation
        // ids that are already bound.
        addAll(items, transferHistory);
        for (DownloadFile item : items) {
            addTask(item);
        }
        return false;
    }

    /**
     * Binds one DownloadTask per operation id, keyed by the id as a decimal string; a second
     * record with the same id keeps the first task, and the progress tracker is told only when a
     * new task is created.
     */
    private synchronized void addTask(DownloadFile item) {

        synchronized (activeTasks) {
            if (!activeTasks.containsKey(String.valueOf(item.getOperationId()))) {
                activeTasks.put(String.valueOf(item.getOperationId()), new DownloadTask(item));
                ServiceLocator.get(BusinessManager.class).transferManager.getProgressTracker()
                        .addTask(item);
            }
        }

    }

    /**
     * Marks the record FAILED and saves it through its own update before removing it from the
     * store, dispatches event 96, then drops its task; downloadQueue is left untouched here.
     */
    public synchronized void removeAndUnBind(DownloadFile item) {
        item.setState(TransferState.FAILED);
        item.update();

        remove(item);
        eventDispatcher.dispatch(96);
        synchronized (activeTasks) {
            if (activeTasks.containsKey(String.valueOf(item.getOperationId()))) {
                activeTasks.remove(String.valueOf(item.getOperationId()));
            }
        }
    }

    /**
     * Returns the active task bound to the given item, or null if there is
     * none
     *
     */
    public synchronized TransferControl getTask(DownloadFile item) {
        TransferControl result = null;
        // A null item yields null; otherwise the key is the operation id as a string, matching the
        // key addTask used.
        if (item != null) {
            synchronized (activeTasks) {
                if (activeTasks.containsKey(String.valueOf(item.getOperationId()))) {
                    result = activeTasks.get(String.valueOf(item.getOperationId()));
                }
            }
        }
        return result;
    }

    /**
     * Checks the download transfer list for downloads to resume that are not
     * orphaned
     *
     * @return <b>true</b> if there is a download to resume
     */
    public boolean hasDownloadTransfersToResume() {
        // Reads persisted records rather than the in-memory list, so it can answer before load has
        // run; any unfinished record that is not orphaned counts.
        if (!TextUtils.isEmpty(serverId)) {
            List<DownloadFile> databaseItems = getPersistentStore().listByFilter("" +
                    "server_id='" + serverId + "'");
            for (DownloadFile downloadFile : databaseItems) {
                if (!isOrphanTransfer(downloadFile)
                        && downloadFile.getState() != TransferState.FINISHED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if download list contains any cancelable item
     *
     * @return <b>true</b> if has item to cancel in transfer list
     */
    public synchronized boolean hasCancelableDownloadsOnDB() {
        // Scans the in-memory items from getItems; the result is true if any record is unfinished
        // and not canceled, and false for an empty list.
        List<DownloadFile> items = getItems();
        boolean result = false;
        for (DownloadFile item : items) {
            if (isCancelable(item)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Check if item can be canceled
     *
     * @param item
     *            download item to check
     * @return <b>true</b> if can be canceled
     */
    public synchronized boolean isCancelable(DownloadFile item) {
        // Only FINISHED and canceled records are excluded, so FAILED, PAUSED and NOT_STARTED
        // records all count as cancelable.
        return item.getState() != TransferState.FINISHED && !item.isCanceled();
    }

    /**
     * Delete all incomplete transfers that cannot be resumed, typically, since
     * either the media file or the temp file for the transfer has been deleted
     * between uses of the app.
     *
     */
    public List<DownloadFile> removeOrphanTransfers(List<DownloadFile> items) {
        // Returns the input records minus orphans; each orphan is also passed to removeAndUnBind,
        // which marks it FAILED and removes it from the store.
        List<DownloadFile> result = new Vector<DownloadFile>();
        // Make a copy to allow for removal of items from original list
        List<DownloadFile> downloadList = new CopyOnWriteArrayList<DownloadFile>();

        // Iterating the copy matters because removeAndUnBind can remove from the store's own list,
        // which load may pass in as the input.
        downloadList.addAll(items);
        result.addAll(items);

        for (DownloadFile downloadFile : downloadList) {
            if (isOrphanTransfer(downloadFile)) {
                result.remove(downloadFile);
                removeAndUnBind(downloadFile);
            }
        }

        return result;
    }

    /**
     * @return <b>true</b> if is orphan transfer
     */
    public boolean isOrphanTransfer(DownloadFile downloadFile) {
        boolean result;
        File tempPath = null;
        File filePath = null;
        // An empty path stays null and is treated as present, so it never makes a record orphaned.
        if (!TextUtils.isEmpty(downloadFile.getTempPath())) {
            tempPath = new File(downloadFile.getTempPath());
        }

        if (!TextUtils.isEmpty(downloadFile.getFilePath())) {
            filePath = new File(downloadFile.getFilePath());
        }

        // A record is orphaned only if it has already transferred bytes and a set temp or file
        // path points to a missing file; e.g. offset 2048 with a deleted temp file is orphaned,
        // while offset 0 never is.
        result = ((tempPath != null && !tempPath.exists()) || (filePath != null
                && !filePath.exists())) && downloadFile.getOffset() > 0;
        return result;
    }

    /**
     * Resolves duplicate file name from direct selection between devices
     */
    public synchronized DownloadFile updateForSameFileDifferentUrl(FileEntry file,
                                                                   DownloadFile downloadFile) {
        // Looks up the entry's earlier record; the remote id becomes the default relative URL and
        // later the fallback name. The entry must be a RemoteFile or the cast throws
        // ClassCastException.
        DownloadFile downloadTransferHistory = getDownloadTransferHistory(file);
        boolean needsNewName = true;
        String suffix = ((RemoteFile) file).getRemoteId();
        downloadFile.setRelativeUrl(suffix);
        if (downloadTransferHistory != null) {
            File localPath = new File(downloadTransferHistory.getTempPath());

            // Renames only when the earlier record's temp file exists, its file name equals the
            // remote id ignoring case, and its relative URL differs from the entry name; the new
            // name then comes from the earlier record's temp path and the step below is skipped.
            if (localPath.exists() && !TextUtils.isEmpty(suffix)
                    && downloadTransferHistory.getFileName().equalsIgnoreCase(suffix)
                    && !downloadTransferHistory.getRelativeUrl().equalsIgnoreCase(file.getName())) {
                // getNewFileName returns an empty string when nothing needs renaming, so the
                // remote id is used instead.
                String fileName = getNewFileName(localPath, downloadTransferHistory);
                if (TextUtils.isEmpty(fileName)) {
                    fileName = suffix;
                }
                downloadFile.setRelativeUrl(fileName);
                suffix = fileName;
                needsNewName = false;
            }

        }

        // Otherwise the name is derived from this record's own temp path; when that file does not
        // exist getNewFileName returns an empty string and the remote id is kept.
        if (needsNewName) {
            File localPath = new File(downloadFile.getTempPath());
            String fileName = getNewFileName(localPath, downloadFile);
            if (TextUtils.isEmpty(fileName)) {
                fileName = suffix;
            }
            downloadFile.setRelativeUrl(fileName);
        }

        return downloadFile;
    }

    /**
     * Resolves duplicate files names with diferent urls and persist in DB
     * <b>listToUpdate</b> that is an auxliar list that only contains the
     * filtered elements from complete list.
     *
     * @param item
     * @param listToUpdate
     */
    public synchronized void updateIfDuplicateNamesDifferentUrlExists(DownloadFile item,
            List<DownloadFile> listToUpdate) {
        // Scans the store's items plus the caller's list; each record whose relative URL differs
        // ignoring case but whose file name is exactly equal gives item a fresh bracketed name and
        // saves it, so several clashes rename it several times, each advancing indexName.
        List<DownloadFile> finalList = new Vector<DownloadFile>();
        finalList.addAll(items);
        finalList.addAll(listToUpdate);

        for (DownloadFile downloadFile : finalList) {
            if (!item.getRelativeUrl().equalsIgnoreCase(downloadFile.getRelativeUrl())) {
                if (!TextUtils.isEmpty(item.getFileName())
                        && item.getFileName().equals(downloadFile.getFileName())) {
                    String fileName = getDifferentDestinationName(item);
                    if (TextUtils.isEmpty(fileName)) {
                        fileName = item.getFileName();
                    }
                    item.setRelativeUrl(fileName);
                    item.save();
                }
            }
        }

    }

    /**
     * Method that gets a new name for a transfer file, if the name already
     * exists on file system it will append (1) to the file name and try again.
     */
    private String getNewFileName(File localPath, DownloadFile downloadFile) {
        StringBuilder nameTest = null;
        int counter = 1;
        // While the tested path exists, the next candidate is the record's temp path with
        // (counter) inserted before its last dot; e.g. if /d/a.jpg and /d/a(1).jpg both exist,
        // /d/a(2).jpg results. If localPath does not exist the loop never runs and the result is
        // empty.
        while (localPath.exists()) {
            nameTest = new StringBuilder();
            int lastDot = downloadFile.getTempPath().lastIndexOf(".");
            nameTest.append(downloadFile.getTempPath());
            if (lastDot != -1) {
                nameTest.insert(lastDot, "(" + counter + ")");
            } else {
                nameTest.append("(");
                nameTest.append(counter);
                nameTest.append(")");
            }
            localPath = new File(nameTest.toString());
            counter++;
        }

        // The candidate is rebuilt from the name and extension MediaUtils2 extracts, adding the
        // dot only when an extension is present.
        String newDestination = nameTest != null ? nameTest.toString() : "";

        String fileName = MediaUtils2.getFileName(newDestination, false);
        String fileExtension = MediaUtils2.getFileExtension(newDestination);
        newDestination = (TextUtils.isEmpty(fileName) ? "" : fileName)
                + (TextUtils.isEmpty(fileExtension) ? "" : ".")
                + (TextUtils.isEmpty(fileExtension) ? "" : fileExtension);
        return newDestination;
    }

    /**
     * Unlike getNewFileName, always makes at least one attempt and numbers from the shared
     * indexName, which advances on every attempt and is not reset here; e.g. indexName 1 with
     * /d/a(1).jpg free builds the name from /d/a(1).jpg and leaves indexName at 2.
     */
    private String getDifferentDestinationName(DownloadFile item) {
        StringBuilder nameTest = null;
        File localPath = null;
        do {
            nameTest = new StringBuilder();
            int lastDot = item.getTempPath().lastIndexOf(".");
            nameTest.append(item.getTempPath());
            if (lastDot != -1) {
                nameTest.insert(lastDot, "(" + indexName + ")");
            } else {
                nameTest.append("(");
                nameTest.append(indexName);
                nameTest.append(")");
            }
            localPath = new File(nameTest.toString());
            indexName++;
        } while (localPath.exists());

        String newDestination = nameTest.toString();

        String fileName = MediaUtils2.getFileName(newDestination, false);
        String fileExtension = MediaUtils2.getFileExtension(newDestination);
        newDestination = (TextUtils.isEmpty(fileName) ? "" : fileName)
                + (TextUtils.isEmpty(fileExtension) ? "" : ".")
                + (TextUtils.isEmpty(fileExtension) ? "" : fileExtension);

        return newDestination;
    }

    /**
     * If the base address has changed, then build a new URL for this selected
     * item.
     */
    private void updateFullPathRemoteUrlOnBaseAddressChange(DownloadFile downloadFile) {
        // The base address is prepended to the relative URL; when it is null the relative URL
        // alone is used, though the URL is then left unchanged below.
        String currentAddress = ServiceLocator.get(BusinessManager.class).sourceHelper
                .getBaseAddress();
        String fullPathUrl = currentAddress != null ? currentAddress
                + downloadFile.getRelativeUrl() : downloadFile.getRelativeUrl();
        // Only records of this store's server whose URL does not already start with the current
        // base address get the rebuilt URL; e.g. base B and relative URL r/a.jpg give B followed
        // by r/a.jpg.
        if (downloadFile.getServerId().equals(serverId)) {
            if (downloadFile.getUrl() != null && currentAddress != null
                    && !downloadFile.getUrl().startsWith(currentAddress)) {
                downloadFile.setUrl(fullPathUrl);
            }
        }

        // The offline flag is recomputed and saved for every record passed in, including those of
        // other servers.
        boolean isOffline = !ServiceLocator.get(BusinessManager.class).sourceHelper
                .isLanConnected()
                && !ServiceLocator.get(BusinessManager.class).sourceHelper
                        .isWanConnected();

        downloadFile.setOffline(isOffline);
        update(downloadFile);

    }

    /**
     * Add item to download queue in a synchronized way
     *
     * @param item
     *            downloadFile
     */
    public synchronized void addInQueue(DownloadFile item) {
        // A record whose URL matches one already queued is ignored, even when it is a different
        // record object.
        if (findInQueueByUrl(item.getUrl()) == null) {
            synchronized (downloadQueue) {
                downloadQueue.add(item);
            }
        }
    }

    /**
     * Remove item to download queue in a synchronized way
     *
     * @param item
     *            downloadFile
     */
    public synchronized void removeFromQueue(DownloadFile item) {
        // The URL lookup only gates the removal; removal itself goes by the record's equals, so an
        // unequal record sharing the URL leaves the queue unchanged.
        if (findInQueueByUrl(item.getUrl()) != null) {
            synchronized (downloadQueue) {
                downloadQueue.remove(item);
            }
        }
    }

    /**
     * Clears the download queue
     */
    public synchronized void clearQueue() {
        synchronized (downloadQueue) {
            downloadQueue.clear();
        }
    }

    /**
     * Checks whether any queued item is in progress
     *
     * @return <b>true</b> if queue is in progress.
     */
    public synchronized boolean isQueueInProgress() {
        // Looks only at downloadQueue; findByState is the matching check over the store's items.
        return findInQueueByState(TransferState.IN_PROGRESS) != null;
    }

    /**
     * Counts the number of items that are in progress
     *
     * @return items on progress to tranfer
     */
    public synchronized int itemsInProgress() {
        int countOfActiveTransfers = 0;
        synchronized (downloadQueue) {
            // Counts IN_PROGRESS records in the queue only; canAllocateTransferThread compares
            // this count with five.
            for (DownloadFile downloadFile : downloadQueue) {
                if (downloadFile.getState() == TransferState.IN_PROGRESS) {
                    countOfActiveTransfers++;
                }
            }
        }
        return countOfActiveTransfers;
    }

    /**
     * Retrieves an item that is waiting in the transfer queue
     *
     * @return A database object containing the next download file to transfer
     */
    public synchronized DownloadFile getNextInQueue() {
        DownloadFile next = null;
        int i = 0;

        synchronized (downloadQueue) {
            // prevent any changes to the download queue
            List<DownloadFile> downloadQueue = this.downloadQueue;
            // Returns the first queued record that is not IN_PROGRESS, FINISHED or canceled, where
            // a PAUSED one qualifies only if resumable or pending; e.g. a queue of IN_PROGRESS,
            // then PAUSED neither resumable nor pending, then NOT_STARTED returns the third.
            while (next == null && i < downloadQueue.size()) {
                TransferState currentDownloadFileState = downloadQueue.get(i).getState();
                if (currentDownloadFileState != TransferState.IN_PROGRESS
                        && currentDownloadFileState != TransferState.FINISHED
                        && !downloadQueue.get(i).isCanceled()) {
                    if (currentDownloadFileState != TransferState.PAUSED) {
                        next = downloadQueue.get(i);
                    } else {
                        if (downloadQueue.get(i).isResumable()) {
                            next = downloadQueue.get(i);
                        } else if (downloadQueue.get(i).isPending()) {
                            next = downloadQueue.get(i);
                        }
                    }
                }
                i++;
            }

            // When nothing queued is IN_PROGRESS, WifiUtil.releaseWifi is called on every lookup,
            // even when a record was just found.
            if (!isQueueInProgress()) {
                WifiUtil.releaseWifi();
            }
            return next;
        }
    }

    /**
     * find first item in download queue with given url
     *
     * @param url
     *            url to find
     * @return the item found, or null
     */
    public synchronized DownloadFile findInQueueByUrl(String url) {
        return findInQueue(new UrlFilter(url), false);
    }

    public synchronized DownloadFile findInQueueByTempLocalPath(String tempLocalPath) {
        return findInQueue(new TempLocalPathFilter(tempLocalPath), false);
    }

    /**
     * Returns the first queued record in the given state, or null; enum states compare with ==.
     */
    public synchronized DownloadFile findInQueueByState(TransferState state) {
        DownloadFile result = null;
        int i = 0;
        synchronized (downloadQueue) {
            // prevent any changes to the download queue
            List<DownloadFile> downloadQueue = this.downloadQueue;
            while (result == null && i < downloadQueue.size()) {
                if (downloadQueue.get(i).getState() == state) {
                        result = downloadQueue.get(i);
                }
                i++;
            }
        }
        return result;
    }

    /**
     * The first queued record the filter accepts is returned, or null when none does or the queue
     * is empty.
     */
    private synchronized DownloadFile findInQueue(TypedFilter<DownloadFile> filter, boolean wildcard) {
        DownloadFile next = null;
        int i = 0;
        synchronized (downloadQueue) {
            // prevent any changes to the download queue
            List<DownloadFile> downloadQueue = this.downloadQueue;
            while (next == null && i < downloadQueue.size()) {
                if (filter.accept(downloadQueue.get(i))) {
                    next = downloadQueue.get(i);
                }
                i++;
            }
        }
        return next;
    }

    /**
     * The find* helpers search the store's own items through Store.find, while the findInQueue*
     * ones scan downloadQueue.
     */
    public synchronized DownloadFile findByUrl(String url) {
        return find(new UrlFilter(url), false);
    }

    public synchronized DownloadFile findByRelativeUrl(String relativeUrl) {
        return find(new RelativeUrlFilter(relativeUrl), false);
    }

    public synchronized DownloadFile findByState(TransferState state) {
        return find(new StateFilter(state), false);
    }

    public synchronized DownloadFile findByLocalPath(String localPath) {
        return find(new LocalPathFilter(localPath), false);
    }

    /**
     * Matches a record at the same file path with a different URL; unlike its neighbours it does
     * not synchronize on the store.
     */
    public DownloadFile findDuplicates(String localPath, String url) {
        return find(new DuplicatesFilter(localPath, url), false);
    }

    /**
     * Searches only persisted records of servers other than the current one, read afresh from the
     * persistent store on each call.
     */
    public DownloadFile findOfflineByLocalPath(String localPath) {
        List<DownloadFile> items = getAllOfflineItems();
        return findOffline(new LocalPathFilter(localPath), false, items);
    }

    public DownloadFile findOfflineByTempLocalPath(String localPath) {
        List<DownloadFile> items = getAllOfflineItems();
        return findOffline(new TempLocalPathFilter(localPath), false, items);
    }

    private List<DownloadFile> getAllOfflineItems() {
        List<DownloadFile> items = new Vector<DownloadFile>();
        List<DownloadFile> allDownloads = getPersistentStore().list();

        // look for items that do NOT belong to
        // the current server.
        for (DownloadFile downloadFile : allDownloads) {
            // Compares against the app state's current server id rather than this store's
            // serverId.
            if (!downloadFile.getServerId()
                    .equals(ServiceLocator.get(BusinessManager.class).appState
                            .getCurrentServerId())) {
                items.add(downloadFile);
            }
        }
        return items;
    }

    public DownloadFile findByOperationId(int operationId) {
        return find(new OperationIdFilter(operationId), false);
    }

    /**
     * Matches by the int operation id, the same id that keys activeTasks as a string.
     */
    static class OperationIdFilter implements TypedFilter<DownloadFile> {
        private int operationId;

        OperationIdFilter(int operationId) {
            this.operationId = operationId;
        }

        @Override
        public boolean accept(DownloadFile entry) {
            return operationId == entry.getOperationId();
        }
    }

    /**
     * Finds the transfer record of the given file entry in the store, the
     * queue, the entry itself or the records of other servers.
     */
    public synchronized DownloadFile getDownloadTransferHistory(FileEntry file) {
        // Starts with a URL match on the entry path; for local entries this is replaced by a
        // file-path match, then a queued temp-path match, kept only if its temp path equals the
        // entry path ignoring case.
        DownloadFile result = findByUrl(file.getPath());
        if (file.isLocalPath()) {
            String path = file.getPath();
            result = findByLocalPath(path);
            if (result == null) {
                result = findInQueueByTempLocalPath(path);
            }
            if (result != null && !result.getTempPath().equalsIgnoreCase(file.getPath())) {
                result = null;
            }
        }

        // Falls back to the record attached to the entry as its task holder, when that holder is a
        // DownloadFile.
        if (result == null && file.getTaskHolder() != null) {
            if (file.getTaskHolder() instanceof DownloadFile) {
                result = (DownloadFile) file.getTaskHolder();
            }
        }

        // Last resort for local entries is a persisted record of another server; it is flagged
        // local-only before the temp path check, so a rejected match keeps that flag.
        if (result == null && file.isLocalPath()) {
            String path = file.getPath();
            result = findOfflineByLocalPath(path);
            if (result == null) {
                result = findOfflineByTempLocalPath(path);
            }
            if (result != null) {
                result.setLocalOnly(true);
                if (!result.getTempPath().equalsIgnoreCase(file.getPath())) {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * An empty or null URL yields null without searching; otherwise the relative URL must match
     * exactly.
     */
    private DownloadFile getOtherDownloadTransferHistoryOnRename(String url) {
        DownloadFile result = null;
        if (!TextUtils.isEmpty(url)) {
            result = findByRelativeUrl(url);
        }
        return result;
    }

    /**
     * Applies a rename batch to the record found by the first file URL, or the first folder URL
     * when there are no file URLs, matched against relative URLs. Only FINISHED or FAILED records
     * are touched: URL and file name are rebuilt from the destination plus the old extension, then
     * an existing temp file is renamed within its directory, taking a bracketed name when the
     * target is taken.
     */
    public synchronized void updateTransferHistoryOnRename(BatchFile batchFile) {
        if (batchFile != null &&
                batchFile.getBatchAction() == BatchAction.RENAME_FILES_AND_FOLDERS) {
            String url = null;
            if (batchFile.getFileUrls() != null && batchFile.getFileUrls().size() > 0) {
                url = batchFile.getFileUrls().get(0);
            } else if (batchFile.getFolderUrls() != null && batchFile.getFolderUrls().size() > 0) {
                url = batchFile.getFolderUrls().get(0);
            }
            DownloadFile downloadFile = getOtherDownloadTransferHistoryOnRename(url);
            boolean isFileHelposeAvailable = false;
            if (downloadFile != null
                    && (downloadFile.getState() == TransferState.FINISHED || downloadFile
                    .getState() == TransferState.FAILED)) {
                isFileHelposeAvailable = true;
            }

            if (isFileHelposeAvailable) {
                // The old extension is kept, so e.g. with extension jpg a destination b becomes
                // b.jpg.
                String extension = MediaUtils2.getFileExtension(downloadFile.getUrl());

                String newDestination = batchFile.getDestination()
                        + (!TextUtils.isEmpty(extension) ? "." + extension : "");

                String newUrl = MediaUtils2.buildFileUrl(downloadFile.getUrl(), newDestination);
                String newRelativeUrl = MediaUtils2.buildFileUrl(downloadFile.getRelativeUrl(),
                        newDestination);

                downloadFile.setUrl(newUrl);
                // The rebuilt relative URL is stored as the file name; the relative URL field
                // itself changes only in the local rename step below.
                downloadFile.setFileName(newRelativeUrl);

                update(downloadFile);

                File localPath = new File(downloadFile.getTempPath());
                if (localPath.exists()) {
                    String destinatioName = null;
                    String extensionLocal = MediaUtils2.getFileExtension(localPath
                            .getAbsolutePath());

                    // A temp path without a parent keeps the new name bare; otherwise it is joined
                    // with a slash to the same directory, so the file stays where it is.
                    if (TextUtils.isEmpty(localPath.getParent())) {
                        destinatioName = batchFile.getDestination()
                                + (!TextUtils.isEmpty(extensionLocal) ? "." + extensionLocal : "");
                    } else {
                        destinatioName = localPath.getParent() + "/" + batchFile.getDestination()
                                + (!TextUtils.isEmpty(extensionLocal) ? "." + extensionLocal : "");
                    }

                    File destinationPath = new File(destinatioName);
                    // The relative URL takes the target name now; a successful rename below
                    // overwrites it, and on failure it stays as set here.
                    downloadFile.setRelativeUrl(destinationPath.getName());
                    // If the target exists, getNewFileName proposes a bracketed variant built from
                    // the record's temp path name; otherwise it returns empty and the target is
                    // used as is.
                    String newFileName = getNewFileName(destinationPath, downloadFile);

                    if (!TextUtils.isEmpty(newFileName)) {

                        if (TextUtils.isEmpty(destinationPath.getParent())) {
                            destinatioName = newFileName;
                        } else {
                            destinatioName = destinationPath.getParent() + "/" + newFileName;
                        }
                        destinationPath = new File(destinatioName);
                    }

                    // try to rename if doen't work leave empty
                    boolean renameSuccess = localPath.renameTo(destinationPath);
                    // On failure the record is not saved again by this method.
                    if (renameSuccess) {
                        if (!TextUtils.isEmpty(newFileName)) {
                            downloadFile.setRelativeUrl(newFileName);
                        } else {
                            downloadFile.setRelativeUrl(destinationPath.getName());
                        }
                        update(downloadFile);
                    }
                }
            }
        }
    }

    /**
     * Decides whether downloadFile must wait, using the DownloadFileStore registered in
     * ServiceLocator rather than this instance. A record unknown to both store and queue waits
     * whenever anything is IN_PROGRESS in queue or store; a known one waits if something is in
     * progress while its own queued or stored copy is not.
     */
    public boolean shouldWaitOnWan(DownloadFile downloadFile) {
        DownloadFile transfer = null;
        DownloadFile inQueue = null;

        if (downloadFile != null) {
            transfer = ServiceLocator.get(DownloadFileStore.class)
                    .findByUrl(downloadFile.getUrl());
            inQueue = ServiceLocator.get(DownloadFileStore.class).findInQueueByUrl(
                    downloadFile.getUrl());
        }

        boolean shouldPause = false;

        if (transfer == null
                && inQueue == null
                && (ServiceLocator.get(DownloadFileStore.class).isQueueInProgress() || ServiceLocator
                        .get(DownloadFileStore.class).findByState(
                                TransferControl.TransferState.IN_PROGRESS) != null)) {
            shouldPause = true;
        }

        if (shouldPause) {
            return shouldPause;
        }

        shouldPause = ServiceLocator.get(DownloadFileStore.class).isQueueInProgress()
                && inQueue != null
                && inQueue.getState() != TransferControl.TransferState.IN_PROGRESS
                || ServiceLocator.get(DownloadFileStore.class).findByState(
                        TransferControl.TransferState.IN_PROGRESS) != null
                && transfer != null
                && transfer.getState() != TransferControl.TransferState.IN_PROGRESS;

        return shouldPause;
    }

    /**
     * An unknown record waits only when no transfer slot is free; a known one also waits if either
     * copy is missing or either copy is already IN_PROGRESS. E.g. stored and queued, both PAUSED,
     * with three in progress: no wait.
     */
    public boolean shouldWaitOnLan(DownloadFile downloadFile) {
        DownloadFile transfer = null;
        DownloadFile inQueue = null;

        if (downloadFile != null) {
            transfer = ServiceLocator.get(DownloadFileStore.class)
                    .findByUrl(downloadFile.getUrl());
            inQueue = ServiceLocator.get(DownloadFileStore.class).findInQueueByUrl(
                    downloadFile.getUrl());
        }

        boolean shouldPause = false;

        if (transfer == null
                && inQueue == null) {
            shouldPause = !canAllocateTransferThread();
         }

        else {
            shouldPause = !canAllocateTransferThread()
                    || inQueue == null
                    || inQueue.getState() == TransferControl.TransferState.IN_PROGRESS
                    || transfer == null
                    || transfer.getState() == TransferControl.TransferState.IN_PROGRESS;

        }

        return shouldPause;
    }

    /**
     * A slot is free when fewer than five queued records or fewer than five stored records are
     * IN_PROGRESS; either count under five suffices, e.g. five in the queue and four in the store
     * gives true.
     */
    private boolean canAllocateTransferThread() {

        StateFilter filterInProgress = new StateFilter(TransferState.IN_PROGRESS);

        // use in memory list, otherwise we can have inconsistency with the DB
        return ServiceLocator.get(DownloadFileStore.class)
                .itemsInProgress() < 5
                ||
                ServiceLocator.get(DownloadFileStore.class).filterItems(filterInProgress, false)
                        .size() < 5;
    }

    /**
     * Accepts every record that is not FINISHED, including FAILED and canceled ones.
     */
    public static class ActiveFilter implements TypedFilter<DownloadFile> {
        @Override
        public boolean accept(DownloadFile item) {
            return item.getState() != TransferState.FINISHED;
        }
    }

    /**
     * Matches records in one transfer state; it backs findByState and the store count in
     * canAllocateTransferThread.
     */
    static class StateFilter implements TypedFilter<DownloadFile> {
        private TransferState state;

        StateFilter(TransferState state) {
            this.state = state;
        }

        @Override
        public boolean accept(DownloadFile item) {
            return item.getState().equals(state);
        }
    }

    /**
     * Exact, case-sensitive relative URL match, used by the rename lookup.
     */
    static class RelativeUrlFilter implements TypedFilter<DownloadFile> {
        private String url;

        RelativeUrlFilter(String url) {
            this.url = url;
        }

        @Override
        public boolean accept(DownloadFile item) {
            return item.getRelativeUrl().equals(url);
        }
    }

    /**
     * Exact, case-sensitive match on the absolute URL; used for store and queue lookups and for
     * the queue's one-entry-per-URL rule.
     */
    static class UrlFilter implements TypedFilter<DownloadFile> {
        private String url;

        UrlFilter(String url) {
            this.url = url;
        }

        @Override
        public boolean accept(DownloadFile item) {
            return item.getUrl().equals(url);
        }
    }

    /**
     * Case-sensitive temp path match; getDownloadTransferHistory then repeats the comparison
     * ignoring case.
     */
    static class TempLocalPathFilter implements TypedFilter<DownloadFile> {
        private String localPath;

        TempLocalPathFilter(String localPath) {
            this.localPath = localPath;
        }

        @Override
        public boolean accept(DownloadFile item) {
            return item.getTempPath().equals(localPath);
        }
    }

    /**
     * Matches another transfer that targets the same local file path under a different URL.
     */
    static class DuplicatesFilter implements TypedFilter<DownloadFile> {
        private String localPath;
        private String url;

        DuplicatesFilter(String localPath, String url) {
            this.localPath = localPath;
            this.url = url;
        }

        @Override
        public boolean accept(DownloadFile item) {
            return item.getFilePath().equals(localPath) && !item.getUrl().equals(url);
        }
    }

    /**
     * Matches the final file path, not the temp path.
     */
    static class LocalPathFilter implements TypedFilter<DownloadFile> {
        private String localPath;

        LocalPathFilter(String localPath) {
            this.localPath = localPath;
        }

        @Override
        public boolean accept(DownloadFile item) {
            return item.getFilePath().equals(localPath);
        }
    }

}
