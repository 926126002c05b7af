/*
 * Keeps one server's UploadFile records in the inherited items list, backed by a persistent store,
 * and maps each unfinished upload's operation id to an UploadController in activeTasks. load runs
 * on a background thread: it reads the server's rows (or the items already in memory), drops
 * orphans, resets the ConnectionLock counter, rebuilds activeTasks, unbinds uploads whose file is
 * missing, optionally starts pending ones, then dispatches an event. The bind methods add records
 * and controllers together, and removeAndUnBind takes both away. Lookups try online items, then
 * the entry's task holder, then other servers' persisted rows.
 */
package com.selnobex.seagatemedia.businesscommon.store;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.businesscommon.UploadController;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.network.ConnectionLock;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class UploadFileStore extends Store<UploadFile> {

    /**
     * Keyed by String.valueOf(operationId); guarded by its own monitor in addition to the store's
     * lock, since load touches it from a worker thread.
     */
    private Map<String, TransferControl> activeTasks = new HashMap();
    protected PersistentStore persistentStore = new UploadFilePersistentStore();
    protected String serverId = null;

    /**
     * Accepts every state except FINISHED, so FAILED uploads still count as active.
     */
    public static class ActiveFilter implements TypedFilter<UploadFile> {

        @Override
        public boolean accept(UploadFile f) {
            return f.getState() != TransferState.FINISHED;
        }
    }

    /**
     * Exact, case-sensitive string match against the stored file path.
     */
    static class LocalPathFilter implements TypedFilter<UploadFile> {

        private String localPath;

        LocalPathFilter(String path) {
            localPath = path;
        }

        @Override
        public boolean accept(UploadFile t) {
            return t.getFilePath().equals(localPath);
        }

    }

    static class OperationIdFilter implements TypedFilter<UploadFile> {

        private int operationId;

        OperationIdFilter(int id) {
            operationId = id;
        }

        @Override
        public boolean accept(UploadFile t) {
            return operationId == t.getOperationId();
        }
    }

    public UploadFileStore() {
    }

    /**
     * With the no-arg constructor serverId stays null, which turns load and
     * hasUploadTransfersToResume into no-ops.
     */
    public UploadFileStore(String serverId) {
        this.serverId = serverId;
    }

    public String getServerId() {
        return serverId;
    }

    @Override
    public PersistentStore<UploadFile> getPersistentStore() {
        return persistentStore;
    }

    // doubles single quotes so the value can be placed in a quoted SQL literal
    private static String escapeQuotes(String value) {
        // Example: a'b becomes a''b; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public void load(final boolean autoStartTasks) {
        // A null or empty serverId loads nothing and dispatches no event.
        if (!TextUtils.isEmpty(serverId)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The query runs on the worker thread before the store lock is taken.
                    List<UploadFile> temp = getPersistentStore().listByFilter(
                            "server_id='" + escapeQuotes(serverId) + "'");
                    List<UploadFile> list = new Vector<>();
                    synchronized (UploadFileStore.this) {
                        // Once items are non-empty the database rows are dropped and a copy of the
                        // in-memory list is reconciled instead.
                        if (items.size() > 0) {
                            temp = new Vector<>(items);
                        }
                        // Orphans go through removeAndUnBind, so they are marked FAILED and leave
                        // items before the rebuild.
                        temp = removeOrphanTransfers(temp);

                        // The subclass check picks which ConnectionLock counter starts over.
                        if (UploadFileStore.this instanceof AutoUploadFileStore) {
                            ConnectionLock.getInstance().resetAutoUploadCount();
                        } else {
                            ConnectionLock.getInstance().resetUploadCount();
                        }

                        // Cleared so that addItem below creates a fresh controller for every
                        // unfinished task.
                        synchronized (activeTasks) {
                            activeTasks.clear();
                        }
                        // NOT_STARTED and IN_PROGRESS tasks are queued for starting; FAILED and
                        // FINISHED are only kept; any other state skips the file check via
                        // continue.
                        for (UploadFile task : temp) {
                            addItem(task);
                            switch (task.getState()) {
                                case NOT_STARTED:
                                case IN_PROGRESS:
                                    if (!list.contains(task)) {
                                        list.add(task);
                                    }
                                    break;
                                case FAILED:
                                case FINISHED:
                                    break;
                                default:
                                    continue;
                            }
                            // A missing file unbinds the task even when it is FAILED or FINISHED,
                            // and drops it from the start list.
                            if (!task.getFile().exists()) {
                                list.remove(task);
                                removeAndUnBind(task);
                            }
                        }
                    }

                    // Starting happens outside the lock; a task with no controller is skipped.
                    for (UploadFile task : list) {
                        if (autoStartTasks) {
                            TransferControl taskController = getTask(task);
                            if (taskController != null) {
                                taskController.start();
                            }
                        }
                    }

                    // notify listeners of the change
                    (ServiceLocator.get(EventDispatcher.class))
                            .dispatch(96);
                }

            }).start();
        }
    }

    /**
     * Duplicates are detected with contains (equals); FINISHED tasks get no controller.
     */
    private void addItem(UploadFile task) {
        if (!items.contains(task)) {
            items.add(task);
        }
        if (task.getState() != TransferState.FINISHED) {
            addTask(task);
        }
    }

    /**
     * Unlike addItem, a controller is created whatever the state, FINISHED included; the result of
     * add is returned.
     */
    public synchronized boolean addAndBind(UploadFile uploadFile) {
        boolean result = add(uploadFile);
        addTask(uploadFile);
        return result;
    }

    /**
     * An existing key keeps its controller, and the progress tracker is not told again; a new key
     * also registers the file with the progress tracker.
     */
    private synchronized void addTask(UploadFile uploadFile) {
        synchronized (activeTasks) {
            if (!activeTasks.containsKey(String.valueOf(uploadFile.getOperationId()))) {
                UploadController uploadController = new UploadController(uploadFile);
                activeTasks.put(String.valueOf(uploadFile.getOperationId()), uploadController);
                ServiceLocator.get(BusinessManager.class).transferManager.getProgressTracker()
                        .addTask(uploadFile);
            }
        }
    }

    /**
     * Returns false in every case, whatever addAll did.
     */
    public synchronized boolean addAllAndBind(Collection<UploadFile> uploadFiles, boolean replace) {
        addAll(uploadFiles, replace);
        for (UploadFile uploadFile : uploadFiles) {
            addTask(uploadFile);
        }
        return false;
    }

    public synchronized void removeAndUnBind(UploadFile uploadFile) {
        // Any state other than FINISHED becomes FAILED before update and remove run.
        if (uploadFile.getState() != TransferState.FINISHED) {
            uploadFile.setState(TransferState.FAILED);
        }
        update(uploadFile);
        remove(uploadFile);

        // notify listeners of the change
        (ServiceLocator.get(EventDispatcher.class))
                .dispatch(96);

        synchronized (activeTasks) {
            if (activeTasks.containsKey(String.valueOf(uploadFile.getOperationId()))) {
                activeTasks.remove(String.valueOf(uploadFile.getOperationId()));
            }
        }
    }

    /**
     * Returns null when the operation id has no controller.
     */
    public synchronized TransferControl getTask(UploadFile uploadFile) {
        synchronized (activeTasks) {
            if (activeTasks.containsKey(String.valueOf(uploadFile.getOperationId()))) {
                return activeTasks.get(String.valueOf(uploadFile.getOperationId()));
            }
            return null;
        }
    }

    /**
     * Iterates the original list while removing from the copy, so the loop is not disturbed.
     */
    private List<UploadFile> removeOrphanTransfers(List<UploadFile> listItems) {
        List<UploadFile> onlineList = new Vector<>();
        onlineList.addAll(listItems);
        for (UploadFile task : listItems) {
            if (isOrphanTransfer(task)) {
                onlineList.remove(task);
                removeAndUnBind(task);
            }
        }
        return onlineList;
    }

    /**
     * Orphan only when the path is non-empty, the file is missing and offset > 0; a missing file
     * with offset 0 is not an orphan here.
     */
    private boolean isOrphanTransfer(UploadFile task) {
        File targetFile = null;
        if (!TextUtils.isEmpty(task.getFilePath())) {
            targetFile = new File(task.getFilePath());
        }
        if (targetFile == null) {
            return false;
        }
        if (!targetFile.exists() && task.getOffset() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the database holds uploads of this server that are not
     * orphaned and neither FINISHED nor FAILED, so that they can be resumed.
     *
     * @return boolean
     */
    public boolean hasUploadTransfersToResume() {
        // Reads the database directly and changes nothing, unlike load.
        if (!TextUtils.isEmpty(serverId)) {
            List<UploadFile> temp = getPersistentStore().listByFilter(
                    "server_id='" + escapeQuotes(serverId) + "'");
            for (UploadFile task : temp) {
                if (!isOrphanTransfer(task) && task.getState() != TransferState.FINISHED
                        && task.getState() != TransferState.FAILED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the in-memory items from getItems, not the persistent store; true if any item is not
     * FINISHED.
     */
    public synchronized boolean hasCancelableUploadsOnDB() {
        List<UploadFile> files = this.getItems();
        boolean hasCancelables = false;
        for (UploadFile file : files) {
            if (isCancelable(file)) {
                hasCancelables = true;
            }
        }
        return hasCancelables;
    }

    public synchronized boolean isCancelable(UploadFile file) {
        return !file.getState().equals(TransferState.FINISHED);
    }

    public UploadFile findByLocalPath(String path) {
        UploadFile transfer = find(new LocalPathFilter(path), false);
        return transfer;
    }

    public UploadFile findOfflineByLocalPath(String path) {
        // Searches persisted rows belonging to servers other than the current one.
        UploadFile transfer = findOffline(new LocalPathFilter(path), false, getAllOfflineItems());
        return transfer;
    }

    private List<UploadFile> getAllOfflineItems() {
        List<UploadFile> cachedItems = new Vector<>();
        List<UploadFile> items = getPersistentStore().list();
        for (UploadFile item : items) {
            // The current server id is looked up again for every row.
            if (!item
                    .getServerId()
                    .equals(ServiceLocator.get(BusinessManager.class).appState
                            .getCurrentServerId())) {
                cachedItems.add(item);
            }
        }
        return cachedItems;
    }

    public UploadFile findByOperationId(int OperationId) {
        UploadFile transfer = find(new OperationIdFilter(OperationId), false);
        return transfer;
    }

    /**
     * Tries online items by local path, then the entry's UploadFile task holder, then offline rows
     * by local path; returns null if none match.
     */
    public synchronized UploadFile getUploadTransferHistory(FileEntry item) {
        UploadFile history = null;

        if (item.isLocalPath()) {
            history = findByLocalPath(item.getPath());
        }

        if (history == null) {
            if (item.getTaskHolder() != null && item.getTaskHolder() instanceof UploadFile) {
                history = (UploadFile) item.getTaskHolder();
            }
        }

        if (history == null) {
            if (item.isLocalPath()) {
                history = findOfflineByLocalPath(item.getPath());
            }
        }

        return history;
    }

    /**
     * Returns every persisted row for all servers, unfiltered.
     */
    public List<UploadFile> getAllOfflineAndOnlineItems() {
        List<UploadFile> items = getPersistentStore().list();
        return items;
    }
}
