package com.selnobex.seagatemedia.businesscommon.store;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction;
import com.selnobex.seagatemedia.businesscommon.BatchFileRegistry;
import com.selnobex.seagatemedia.businesscommon.FileOperation;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The Class BatchFileStore manages batch file
 * operations and their queue.
 */
public class BatchFileStore extends Store<BatchFile> {
    /**
     * Ordered queue of waiting or running operations. It is guarded by its own lock, separate from
     * the item container.
     */
    private List<BatchFile> batchQueue = new Vector<BatchFile>();

    /**
     * One controller per operation, keyed by String.valueOf(getOperationId()). It is guarded by
     * locking the map itself.
     */
    private Map<String, TransferControl> activeTasks = new HashMap<String, TransferControl>();
    private BatchFilePersistentStore persistentStore;

    private String serverId;

    /**
     * Instantiates a new batch file store.
     * This constructor is used when serverId is
     * not known.
     */
    public BatchFileStore() {
        persistentStore = new BatchFilePersistentStore();
        serverId = null;
    }

    /**
     * Instantiates a new batch file store.
     * This constructor is used when serverId
     * is known.
     * 
     * @param serverId the server id
     */
    public BatchFileStore(String serverId) {
        persistentStore = new BatchFilePersistentStore();
        this.serverId = serverId;
    }

    /**
     * Returns the persistent store
     * instance for the item type.
     * 
     * @return the persistent store
     * instance for the item type.
     */
    @Override
    public PersistentStore<BatchFile> getPersistentStore() {
        return persistentStore;
    }

    /**
     * Loads the batch file from 
     * persistent.
     * </p>
     * startOperations is ignored 
     * if no operations found on
     * persistent store.
     * 
     * @param startOperations the start operations
     */
    @Override
    public void load(final boolean startOperations) {
        // Runs only for a known server. With a null or empty serverId nothing is loaded and no
        // event is dispatched. The work runs on a new thread, so this returns before loading ends.
        // Single quotes are doubled for the SQL literal, e.g. a'b becomes 'a''b'.
        if (!TextUtils.isEmpty(serverId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Load server specific operations
                    // from DB
                    List<BatchFile> dbOperations = getPersistentStore().listByFilter(
                            "server_id" + "=" + "'" + serverId.replace("'", "''") + "'");

                    // Prefer pending in-memory operations
                    // over the ones loaded from DB
                    List<BatchFile> mergedLoadedOperations;
                    // When any items are already in memory, the DB rows are ignored entirely, not
                    // merged.
                    if (items.size() > 0) {
                        mergedLoadedOperations = new Vector<BatchFile>(items);
                    } else {
                        mergedLoadedOperations = dbOperations;
                    }

                    // Remove empty and finished operations
                    List<BatchFile> loadedOperations = removeOrphanOperations(mergedLoadedOperations);
                    // Set to an IN_PROGRESS operation that has a job id. That operation is resumed
                    // through BatchFileRegistry instead of being started as a task.
                    BatchFile currentTask = null;
                    List<BatchFile> operationsTobeStarted = new Vector<BatchFile>();

                    // Controllers are rebuilt from scratch; addItem below binds a new one for each
                    // operation that is not FINISHED.
                    synchronized (activeTasks) {
                        activeTasks.clear();
                    }

                    // Add Operations to System
                    for (BatchFile operation : loadedOperations) {
                        addItem(operation);

                        // Persist the current state of
                        // the operation
                        operation.update();
                        String jobId = operation.getOptId();
                        BatchAction action = operation.getBatchAction();
                        // Actions not listed here are added and bound but never queued.
                        switch (action) {
                            case COPY_FILES_AND_FOLDERS:
                            case MOVE_FILES_AND_FOLDERS:
                            case DELETE_FILES_AND_FOLDERS:
                            case DELETE_MUSIC_ALBUMS:
                            case DELETE_PHOTO_ALBUMS:
                            case DELETE_VIDEO_ALBUMS:
                            case DELETE_DOC_ALBUMS:
                            case RENAME_FILES_AND_FOLDERS:

                                // An IN_PROGRESS operation without a job id falls to the else
                                // branch and is restarted from NOT_STARTED.
                                if (!TextUtils.isEmpty(jobId)
                                        && operation.getState() == TransferState.IN_PROGRESS) {
                                    addInQueue(operation);
                                    currentTask = operation;
                                    break;
                                } else if (operation.getState() == TransferState.FINISHED) {
                                } else {
                                    // The operation is reset, marked pending and persisted before
                                    // it is queued, so the stored row matches the queue.
                                    operation.setState(TransferState.NOT_STARTED);
                                    operation.setInPending(true);
                                    operation.update();
                                    addInQueue(operation);
                                }
                                break;
                            // Playlist deletes ignore the job id. Anything not FINISHED is reset
                            // and queued again.
                            case DELETE_MUSIC_PLAYLIST:
                            case DELETE_PHOTO_PLAYLIST:
                                // The queuing case as the
                                // operation in the queue was
                                // interrupted
                                if (operation.getState() != TransferState.FINISHED) {

                                    operation.setState(TransferState.NOT_STARTED);
                                    operation.setInPending(true);
                                    operation.update();
                                    addInQueue(operation);
                                }
                                break;
                        }

                        // This runs on every loop pass but acts only while exactly one entry is
                        // queued, so at most the first queued operation is chosen. The contains
                        // test stops a later pass from adding that same entry twice.
                        synchronized (BatchFileStore.this) {
                            // Finding the first request to be
                            // executed if no job is already in
                            // progress
                            if (currentTask == null && startOperations
                                    && batchQueue.size() == 1) {
                                // getNextInQueue also calls WifiUtil.releaseWifi() when nothing in
                                // the queue is IN_PROGRESS.
                                BatchFile firstOperationToExecute = getNextInQueue();
                                if (firstOperationToExecute != null && !isQueueInProgress()) {

                                    // Only one operation can be
                                    // active at a time
                                    if (!operationsTobeStarted.contains(firstOperationToExecute)
                                            && firstOperationToExecute.getState() != TransferState.FINISHED) {
                                        operationsTobeStarted.add(firstOperationToExecute);
                                    }
                                } else if (firstOperationToExecute != null
                                        && firstOperationToExecute.getState() != TransferState.IN_PROGRESS
                                        && firstOperationToExecute.getState() != TransferState.FINISHED
                                        && firstOperationToExecute.getState() != TransferState.FAILED) {

                                    // Set the in pending for queued
                                    // operations
                                    firstOperationToExecute.setInPending(true);
                                    firstOperationToExecute.update();
                                }
                            }
                        }
                    }

                    // Start the operations selected above
                    for (BatchFile operation : operationsTobeStarted) {

                        // Clear the pending flag before
                        // starting the operation
                        operation.setInPending(false);
                        operation.update();
                        // An operation with no bound controller is not started, but its cleared
                        // pending flag is already persisted.
                        if (getTask(operation) != null) {
                            getTask(operation).start();
                        }
                    }

                    // Resume the operation that was
                    // in progress
                    if (currentTask != null && startOperations) {
                        // With startOperations false the operation stays queued as IN_PROGRESS and
                        // is not resumed.
                        BatchFileRegistry registry = ServiceLocator.get(BatchFileRegistry.class);
                        registry.execute(currentTask);
                    }

                    // Listeners are notified after every load, whether or not anything was started
                    // or resumed.
                    EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
                    dispatcher.dispatch(96);
                }
            }).start();
        }
    }

    /**
     * Adds to items only if not already contained, by equals. FINISHED items are kept but get no
     * controller.
     */
    private synchronized void addItem(BatchFile item) {
        if (!items.contains(item)) {
            items.add(item);
        }
        TransferState state = item.getState();
        if (state != TransferState.FINISHED) {
            addTask(item);
        }
    }

    /**
     * Adds an item to the item container
     * and bind a controller i.e.
     * {@link TransferControl} with same.
     * 
     * @param item to be added.
     * @return boolean returned whether the
     * operation is successful or not.
     */
    public synchronized boolean addAndBind(BatchFile item) {
        // Binding happens whatever add returns, so an item add rejected still gets a controller if
        // its operation id is new.
        boolean result = add(item);
        addTask(item);
        return result;
    }

    /**
     * Adds all the items of the given collection
     * to the item container and bind a controller
     * i.e. {@link TransferControl} with each.
     * 
     * @param collection the collection to be added.
     * @param avoidDuplicate the avoid duplicate
     * @return always false.
     */
    public synchronized boolean addAllAndBind(Collection<BatchFile> collection,
            boolean avoidDuplicate) {
        addAll(collection, avoidDuplicate);
        for (BatchFile file : collection) {
            addTask(file);
        }
        return false;
    }

    /**
     * The first controller for an operation id wins. Later calls with the same id neither replace
     * it nor track the item again.
     */
    private synchronized void addTask(BatchFile item) {
        synchronized (activeTasks) {
            if (!activeTasks.containsKey(String.valueOf(item.getOperationId()))) {
                activeTasks.put(String.valueOf(item.getOperationId()), new FileOperation(item));
                ServiceLocator.get(BusinessManager.class).transferManager.getProgressTracker().addTask(item);
            }
        }
    }

    /**
     * Removes the item from the item container
     * and also unbind the controller associated
     * with it.
     * 
     * @param batchFile to be removed.
     */
    public synchronized void removeAndUnBind(BatchFile batchFile) {
        // The item is persisted as FAILED before it leaves the container. Listeners are notified
        // before its controller is dropped.
        batchFile.setState(TransferState.FAILED);
        batchFile.update();
        remove(batchFile);

        EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
        dispatcher.dispatch(96);

        synchronized (activeTasks) {
            if (activeTasks.containsKey(String.valueOf(batchFile.getOperationId()))) {
                activeTasks.remove(String.valueOf(batchFile.getOperationId()));
            }
        }
    }

    /**
     * Returns the controller associated
     * with item.
     * 
     * @param batchFile for which controller
     * is to be returned.
     * @return TransferControl {@link TransferControl} 
     * representing the controller for item.
     */
    public synchronized TransferControl getTask(BatchFile batchFile) {
        TransferControl task = null;
        synchronized (activeTasks) {
            if (activeTasks.containsKey(String.valueOf(batchFile.getOperationId()))) {
                task = activeTasks.get(String.valueOf(batchFile.getOperationId()));
            }
        }
        return task;
    }

    /**
     * Checks for the singular operation
     * for this particular server that
     * can be resumed.
     * 
     * @return boolean stating whether the operation
     * can be can be resumed or not.
     */
    public boolean hasOperationToResume() {
        // Reads the persistent store on every call and ignores in-memory items. A null or empty
        // serverId gives false.
        if (!TextUtils.isEmpty(serverId)) {
            List<BatchFile> loadByServerId = getPersistentStore().listByFilter(
                    "server_id" + "='" + serverId.replace("'", "''") + "'");

            for (BatchFile batchFile : loadByServerId) {
                if (batchFile.getState() != TransferState.FINISHED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if there are any
     * cancelable batches on persistent
     * store.
     * 
     * @return boolean stating whether
     * there are any cancelable batches
     * on persistent store or not.
     */
    public synchronized boolean hasCancelableBatchesOnDB() {
        // Looks at the list from getItems(), not the persistent store. Returns true if any item
        // there is resumable.
        List<BatchFile> files = getItems();
        boolean hasCancelableFiles = false;
        for (BatchFile batchFile : files) {
            if (batchFile.isResumable()) {
                hasCancelableFiles = true;
            }
        }
        return hasCancelableFiles;
    }

    private List<BatchFile> removeOrphanOperations(List<BatchFile> loadedOperations) {
        List<BatchFile> returnOperation = new Vector<BatchFile>();
        // Works on a copy so entries can be removed while the source list is iterated. Each
        // orphan's stored row is also deleted through operation.remove().
        returnOperation.addAll(loadedOperations);

        for (BatchFile operation : loadedOperations) {
            if (isOrphanOperation(operation)) {
                returnOperation.remove(operation);

                // On Removing Remove Operation From
                // Persistence Store
                operation.remove();
            }
        }
        return returnOperation;
    }

    /**
     * An operation is an orphan if all four URL lists are empty or it is FINISHED. None of the
     * lists may be null.
     */
    private boolean isOrphanOperation(BatchFile operation) {
        boolean hasFile = false;
        hasFile = operation.getFileUrls().size() > 0 || operation.getFolderUrls().size() > 0
                || operation.getAlbumUrls().size() > 0 || operation.getPlayListUrls().size() > 0;

        return !hasFile || operation.getState() == TransferState.FINISHED;
    }

    /**
     * Add the item in queue.
     * 
     * @param baFile the item to be added in
     * queue.
     */
    public synchronized void addInQueue(BatchFile baFile) {
        // Duplicates are judged by unique batch id, not identity, so a second object with a queued
        // id is not added.
        if (findInQueueByUniqueId(baFile.getUniqueBatchId()) == null) {
            synchronized (batchQueue) {
                batchQueue.add(baFile);
            }
        }
    }

    /**
     * Removes the item from queue.
     * 
     * @param baFile to be removed from queue.
     */
    public synchronized void removeFromQueue(BatchFile baFile) {
        // Nothing is removed unless an entry with the same unique batch id is queued. The entry
        // removed is the one equal to baFile.
        if (findInQueueByUniqueId(baFile.getUniqueBatchId()) != null) {
            synchronized (batchQueue) {
                batchQueue.remove(baFile);
            }
        }
    }

    /**
     * Clears the queue.
     */
    public synchronized void clearQueue() {
        synchronized (batchQueue) {
            batchQueue.clear();
        }
    }

    /**
     * Checks if any item in queue is currently
     * in progress.
     * 
     * @return boolean after checking whether
     * any item in queue is currently in
     * progress or not.
     */
    public synchronized boolean isQueueInProgress() {
        return findInQueueByState(TransferState.IN_PROGRESS) != null;
    }

    /**
     * Returns the number of items which
     * are in progress in queue.
     * 
     * @return the number of items which
     * are in progress in queue.
     */
    public synchronized int itemsInProgress() {
        int itemsInProgress = 0;
        synchronized (batchQueue) {
            for (BatchFile baFile : batchQueue) {
                if (baFile.getState() == TransferState.IN_PROGRESS) {
                    itemsInProgress = itemsInProgress + 1;
                }
            }
        }
        return itemsInProgress;
    }

    /**
     * Get next item in queue for transmission.
     * 
     * @return the next item in queue for transmission
     */
    public synchronized BatchFile getNextInQueue() {
        // Returns the first entry in queue order that is not IN_PROGRESS, not FINISHED and not
        // canceled, or null.
        BatchFile nextBatchFile = null;
        synchronized (batchQueue) {
            List<BatchFile> list = batchQueue;
            int index = 0;
            while (nextBatchFile == null && index < list.size()) {
                if (list.get(index).getState() != TransferState.IN_PROGRESS
                        && list.get(index).getState() != TransferState.FINISHED
                        && !list.get(index).isCanceled()) {
                    nextBatchFile = list.get(index);
                } else {
                    index++;
                }
            }

            // releaseWifi() is called whenever nothing queued is IN_PROGRESS, even when an entry
            // is about to be returned.
            if (!isQueueInProgress()) {
                WifiUtil.releaseWifi();
            }
        }
        return nextBatchFile;
    }

    /**
     * Find item in queue by opt id.
     * 
     * @param optId the opt id
     * @return the batch file
     */
    public synchronized BatchFile findInQueueByOptId(String optId) {
        return findInQueue(new OptIdFilter(optId), false);
    }

    /**
     * Find item in queue by unique id.
     * 
     * @param uniqueId the unique id
     * @return the batch file
     */
    public synchronized BatchFile findInQueueByUniqueId(int uniqueId) {
        return findInQueue(new BatchUniqueIdFilter(uniqueId), false);
    }

    /**
     * Find in queue by action.
     * 
     * @param batchAction the batch action
     * @return the list
     */
    public synchronized List<BatchFile> findInQueueByAction(BatchAction batchAction) {
        return filterQueue(new BatchActionFilter(batchAction), false);
    }

    /**
     * Find in queue by state.
     * 
     * @param state the state
     * @return the batch file
     */
    public synchronized BatchFile findInQueueByState(TransferState state) {
        // Returns the first queued entry whose state is the same constant, or null.
        BatchFile batchFile = null;
        synchronized (batchQueue) {
            List<BatchFile> list = batchQueue;
            int index = 0;
            while (batchFile == null && index < list.size()) {
                if (list.get(index).getState() == state) {
                    batchFile = list.get(index);
                } else {
                    index++;
                }
            }
        }

        return batchFile;
    }

    /**
     * Returns the first queued entry the filter accepts, in queue order, or null.
     */
    private synchronized BatchFile findInQueue(TypedFilter<BatchFile> filter, boolean anyMatch) {
        BatchFile batchFile = null;
        synchronized (batchQueue) {
            List<BatchFile> list = batchQueue;
            int index = 0;
            while (batchFile == null && index < list.size()) {
                if (filter.accept(list.get(index))) {
                    batchFile = list.get(index);
                } else {
                    index++;
                }
            }
        }
        return batchFile;
    }

    /**
     * A null filter returns every queued entry. The result is a new list, so changing it does not
     * touch the queue.
     */
    private synchronized List<BatchFile> filterQueue(TypedFilter<BatchFile> filter, boolean anyMatch) {
        List<BatchFile> filtered = new Vector<BatchFile>();
        synchronized (batchQueue) {
            for (BatchFile batchFile : batchQueue) {
                if (filter == null || filter.accept(batchFile)) {
                    filtered.add(batchFile);
                }
            }
        }
        return filtered;
    }

    /**
     * Filter the item container using {@link BatchActionFilter}
     * provided by the given action.
     * 
     * @param action to create an instance
     * of {@link BatchActionFilter}.
     * @return List<BatchFile> list of item
     * matched with the {@link BatchActionFilter}.
     */
    public synchronized List<BatchFile> filterByAction(BatchAction action) {
        return filterItems(new BatchActionFilter(action), false);
    }

    /**
     * Find an item in the item container
     * using {@link StateFilter} provided by
     * the given state.
     * 
     * @param state the state to create an 
     * instance of {@link StateFilter}.
     * @return BatchFile the object matched
     * with the filter.
     */
    public synchronized BatchFile findByState(TransferState state) {
        return find(new StateFilter(state), false);
    }

    /**
     * Find an item in the item container
     * using {@link OptIdFilter} provided by
     * the given opt id.
     * 
     * @param optId the optId to create an
     * instance of {@link OptIdFilter}.
     * @return BatchFile the object matched
     * with the filter.
     */
    public synchronized BatchFile findByOptId(String optId) {
        return find(new OptIdFilter(optId), false);
    }

    /**
     * Find an item in the item container
     * using {@link BatchUniqueIdFilter} provided
     * by the given batch unique id.
     * 
     * @param uniqueBatchId to create an
     * instance of {@link BatchUniqueIdFilter}.
     * @return BatchFile the object matched
     * with the filter.
     */
    public synchronized BatchFile findByUniqueBatchId(int uniqueBatchId) {
        return find(new BatchUniqueIdFilter(uniqueBatchId), false);
    }

    /**
     * Find duplicate batch file.
     * 
     * @param uniqueBatchId the unique batch id
     * @return the batch file
     */
    public BatchFile findDuplicates(int uniqueBatchId) {
        BatchFile duplicateBatch = find(new BatchUniqueIdFilter(uniqueBatchId), false);

        return duplicateBatch;
    }

    private List<BatchFile> getAllOfflineItems() {
        // Collect the stored operations that belong
        // to a server other than the current one
        List<BatchFile> offlineItems = new Vector<BatchFile>();

        List<BatchFile> list = getPersistentStore().list();
        for (BatchFile batchFile : list) {
            BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);

            if (!batchFile.getServerId().equals(businessManager.appState.getServerId())) {
                offlineItems.add(batchFile);
            }
        }
        return offlineItems;
    }

    /**
     * Find an item in the item container
     * using {@link OperationIdFilter} provided by
     * the given operation id.
     * 
     * @param operationId to create an
     * instance of {@link OperationIdFilter}.
     * @return BatchFile the object matched
     * with the filter.
     */
    public BatchFile findByOperationId(int operationId) {
        return find(new OperationIdFilter(operationId), false);
    }

    /**
     * Find the first item in the item container
     * that matches the given entry.
     * 
     * @param item to be compared with.
     * @return BatchFile the matching object,
     * or null if none matches.
     */
    public BatchFile findOperationHistory(FileEntry item) {
        // The first matching item in container order wins.
        BatchFile result = null;
        for (BatchFile batch : items) {
            if (batch.matchesItem(item, batch)) {
                result = batch;
                break;
            }
        }
        return result;
    }

    /**
     * Checks whether the given batch file
     * need to wait for transmission or not.
     * 
     * @param batchFile {@link BatchFile} to be matched.
     * @return boolean stating whether the given batch
     * file should wait or not.
     */
    public boolean shouldWait(BatchFile batchFile) {
        // Uses the BatchFileStore from ServiceLocator, not this instance. True when that queue has
        // an IN_PROGRESS entry, the registry has batches, or no operation thread can be allocated.
        return (ServiceLocator.get(BatchFileStore.class).isQueueInProgress()
                || ServiceLocator.get(BatchFileRegistry.class).hasBatches() || !canAllocateOperationThread());
    }

    /**
     * Checks whether another operation can be started.
     * 
     * @return true if no operation is in progress in the
     * queue or none of the items is in progress.
     */
    private boolean canAllocateOperationThread() {
        StateFilter stateActiveFilter = new StateFilter(TransferState.IN_PROGRESS);
        // False only when both the queue and the item container hold an IN_PROGRESS entry. E.g.
        // one in the queue and none in items gives true.
        if (ServiceLocator.get(BatchFileStore.class).itemsInProgress() < 1 || ServiceLocator.get(BatchFileStore.class).filterItems(stateActiveFilter, false).size() < 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unique batch id is the key addInQueue and removeFromQueue use to match queued entries.
     */
    public static class BatchUniqueIdFilter implements TypedFilter<BatchFile> {

        private int uniqueBatchId;

        public BatchUniqueIdFilter(int uniqueId) {
            this.uniqueBatchId = uniqueId;
        }

        @Override
        public boolean accept(BatchFile batchFile) {
            return batchFile.getUniqueBatchId() == uniqueBatchId;
        }

    }

    public static class OptIdFilter implements TypedFilter<BatchFile> {
        private String optID;

        public OptIdFilter(String jobId) {
            this.optID = jobId;
        }

        @Override
        public boolean accept(BatchFile batchFile) {
            // Calls equals on the item's opt id, so every item checked needs a non-null opt id. A
            // null optID here matches nothing.
            return batchFile.getOptId().equals(optID);
        }

    }

    static class OperationIdFilter implements TypedFilter<BatchFile> {

        private int operationId;

        OperationIdFilter(int operationId) {
            this.operationId = operationId;
        }

        @Override
        public boolean accept(BatchFile batchFile) {
            return operationId == batchFile.getOperationId();
        }

    }

    /**
     * A filter representing the BatchAction specified.
     */
    public static class BatchActionFilter implements TypedFilter<BatchFile> {

        private BatchAction batchAction;

        /**
         * Instantiates a new BatchActionFilter.
         *
         * @param action the action
         */
        public BatchActionFilter(BatchAction action) {
            this.batchAction = action;
        }

        @Override
        public boolean accept(BatchFile batchFile) {
            return batchFile.getBatchAction() == batchAction;
        }

    }

    /**
     * A filter matching all batch Files having active TransferState
     */
    public static class ActiveFilter implements TypedFilter<BatchFile> {

        public ActiveFilter() {
        }

        @Override
        public boolean accept(BatchFile batchFile) {
            // Every state except FINISHED and FAILED counts, including NOT_STARTED.
            return batchFile.getState() != TransferState.FINISHED
                    && batchFile.getState() != TransferState.FAILED;
        }

    }

    /**
     * A filter representing the TransferState specified.
     */
    public static class StateFilter implements TypedFilter<BatchFile> {
        private TransferState state;

        StateFilter(TransferState state) {
            this.state = state;
        }

        @Override
        public boolean accept(BatchFile batchFile) {
            // Items checked must have a non-null state. A null filter state matches nothing.
            return batchFile.getState().equals(state);
        }

    }

}
