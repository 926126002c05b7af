/*
 * Keeps the download, upload, auto-upload and batch file-operation queues of the current server
 * running, using stores that ServiceLocator holds for that server. The constructor registers a
 * Handler for a fixed set of event codes. handleMessage reacts to them by starting the next queued
 * download or batch on a worker thread, showing toasts, or reloading UI state. resetStores builds
 * fresh stores and loads them; startQueues, guarded by the started flag, then runs once per reset
 * and settles transfers left running into paused or not-started states on background threads. The
 * class also reacts to storage mount changes and to storage permission grants by moving the
 * download location or reloading the stores.
 */
package com.selnobex.seagatemedia.business;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnobex.autoupload.permission.AutoUploadSettings;
import com.selnobex.autoupload.service.UploadServiceConnection;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.receivers.StorageMountBroadcastReceiver;
import com.selnobex.seagatemedia.business.service.AutoUploadController;
import com.selnobex.seagatemedia.business.service.IncomingShareManager;
import com.selnobex.seagatemedia.businesscommon.AutoUploadFile;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFileRegistry;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.FileOperation;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.PermissionResultListener;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadController;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.command.CommandManager;
import com.selnobex.seagatemedia.businesscommon.store.AutoUploadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.proxymanager.ProxyLog;
import com.selnobex.seagatemedia.data.request2.FileDownloadTask;
import com.selnobex.seagatemedia.data.request2.HttpUploadTask;
import com.selnobex.seagatemedia.data.task.CacheManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.network.WifiUtil;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.uicommon.display.TransferType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.businesscommon.transfer.TaskDispatcher;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.List;
import java.util.logging.Level;

public class TransferManager implements Handler.Callback, StorageMountBroadcastReceiver.MountListener, PermissionResultListener {

    /**
     * Source of the server id, network monitor, UI state controller and auto-upload settings used
     * throughout.
     */
    private BusinessManager controller;

    /**
     * Guard for startQueues: while true its resume work is skipped. Only clear and resetStores set
     * it back to false.
     */
    private boolean started = false;

    /**
     * Event bus taken from ServiceLocator at construction. Worker threads dispatch progress and
     * refresh events through it, and those events come back to handleMessage via handler.
     */
    private EventDispatcher messageBus;

    /**
     * Built with this class as its callback and bound to the Looper of the constructing thread.
     * handleMessage and the delayed storage tasks therefore run on that thread, which must have a
     * Looper.
     */
    private Handler handler;

    /**
     * Static, so every download-completion thread of every instance advances the download queue
     * one at a time under this lock.
     */
    private static final Object downloadLock = new Object();

    /**
     * Same role as downloadLock, for threads that advance the batch file-operation queue.
     */
    private static final Object batchLock = new Object();

    /**
     * Tracker of running transfers. Each reload or restart shuts it down and clears its tasks, so
     * counts start again from the stores.
     */
    private CommandManager progressTracker;

    /**
     * Time in milliseconds of the last task-list reload for MSG_PROGRESS_UPDATE. It stays 0 until
     * the first reload.
     */
    private long lastRefreshTime;

    /**
     * Registers the handler for each event code it switches on. It also becomes the single static
     * mount listener of StorageMountBroadcastReceiver and a listener of PermissionManager, so
     * mount and permission callbacks reach this instance.
     */
    public TransferManager(BusinessManager controller) {
        this.controller = controller;
        this.handler = new Handler(this);
        this.messageBus = ServiceLocator.get(EventDispatcher.class);
        this.progressTracker = new CommandManager();
        messageBus.register(MSG_DOWNLOADS_COMPLETED, handler);
        messageBus.register(MSG_BATCHES_COMPLETED, handler);
        messageBus.register(MSG_BLOCK_INTERACTION, handler);
        messageBus.register(MSG_REFRESH_DATA, handler);
        messageBus.register(MSG_DOWNLOAD_PAUSED_ON_ERRORS, handler);
        messageBus.register(MSG_FILE_EXISTS, handler);
        messageBus.register(MSG_TASK_ADD, handler);
        messageBus.register(MSG_PROGRESS_UPDATE, handler);
        StorageMountBroadcastReceiver.setListener(this);

        PermissionManager permissionManager = ServiceLocator.get(PermissionManager.class);
        permissionManager.addListener(this);
    }

    /**
     * Event codes registered with the bus and matched in handleMessage. Any component that
     * dispatches one of these codes on the bus reaches this handler.
     */
    private static final int MSG_DOWNLOADS_COMPLETED = 60;
    private static final int MSG_DOWNLOAD_PAUSED_ON_ERRORS = 59;
    private static final int MSG_BATCHES_COMPLETED = 64;
    private static final int MSG_BLOCK_INTERACTION = 67;
    private static final int MSG_REFRESH_DATA = 57;
    private static final int MSG_TASK_ADD = 68;
    private static final int MSG_FILE_EXISTS = 44;
    private static final int MSG_PROGRESS_UPDATE = 96;

    /**
     * Returns the shared tracker itself, so callers act on the same instance this class shuts down
     * and clears.
     */
    public CommandManager getProgressTracker(){
        return progressTracker;
    }

    /**
     * The dispatcher that counts the running transfers for the status notifications.
     */
    public TaskDispatcher getStatusNotifier() {
        return progressTracker.getStatusNotifier();
    }

    /**
     * Recounts the running transfers.
     */
    public void refresh() {
        progressTracker.refresh();
    }

    /**
     * Stops tracking the transfers of the device left behind; the next startQueues resumes the
     * stores again.
     */
    public void clear() {
        // Resetting started lets the next startQueues run its resume work again. The tracker is
        // shut down before its tasks are cleared, the same order used elsewhere.
        started = false;
        progressTracker.shutdown();
        progressTracker.clearTasks();
    }

    /**
     * Once connected on Wi-Fi the stores of the device are loaded and its queues resume; on mobile
     * data they wait.
     */
    public void setConnected(boolean connected) {
        // A false value does nothing. resetStores sets started to false first, which is what lets
        // startQueues actually run here.
        if (connected) {
            resetStores(false);
            startQueues();
            // startQueues stops the auto-upload controller while it pauses its uploads; it goes on again.
            setupAutoUpload();
        }
    }

    public void resumeTransfers(boolean mobileAllowed) {
        // With false nothing happens. With true, onMobileAllowed still acts only on a mobile
        // network whose preference is still off.
        if (mobileAllowed) {
            onMobileAllowed();
        }
    }

    /**
     * Attaches any known transfer state to the freshly loaded entries.
     */
    public void onItemsLoaded(List<FileEntry> files) {
        refreshTaskHolders(files);
    }

    public void startAutoUpload() {
        setupAutoUpload();
    }

    public void stopAutoUpload() {
        teardownAutoUpload();
    }

    private boolean statusVisible = true;

    /**
     * Whether the transfer status shows; a download location on the SD card hides it.
     */
    public void setStatusVisible(boolean visible) {
        statusVisible = visible;
    }

    /**
     * No stop is ever left pending for the end of a video here.
     */
    public boolean isStopPending() {
        return false;
    }

    public void performPendingStop() {
    }

    /**
     * The five resume calls each start their own thread, so they run concurrently. The registry
     * clear, tracker reset and event dispatch below may therefore finish before those threads do.
     * teardownAutoUpload comes first so the controller's listener is detached while
     * resumeAutoUploads pauses every auto upload.
     */
    public void startQueues() {
        if (!started) {
            started = true;
            IncomingShareManager shareManager = ServiceLocator.get(IncomingShareManager.class);
            shareManager.updateEmptyState();

            teardownAutoUpload();
            resumeAutoUploads();
            resumeUploads();
            resumeDownloads();
            resumeBatches();

            BatchFileRegistry batchFileRegistry = ServiceLocator.get(BatchFileRegistry.class);
            batchFileRegistry.clearInBackground();

            progressTracker.shutdown();
            progressTracker.clearTasks();

            EventDispatcher messageBus = ServiceLocator.get(EventDispatcher.class);
            // Asks an open task screen to reload its lists, then the notification center recounts
            // tasks.
            messageBus.dispatch(MSG_PROGRESS_UPDATE);
            BusinessManager bmgr = ServiceLocator.get(BusinessManager.class);
            bmgr.notificationCenter.refreshTaskCount();
        }
    }

    /**
     * Replaces all four stores with new instances keyed by the current server id, so later
     * ServiceLocator lookups see only that server's transfers. forcePrefresh is passed unchanged
     * to each store's load.
     */
    public void resetStores(boolean forcePrefresh) {
        started = false;
        ServiceLocator.register(DownloadFileStore.class, new DownloadFileStore(this.controller.appState.getServerId()));
        ServiceLocator.register(UploadFileStore.class, new UploadFileStore(this.controller.appState.getServerId()));
        ServiceLocator.register(AutoUploadFileStore.class, new AutoUploadFileStore(this.controller.appState.getServerId()));
        ServiceLocator.register(BatchFileStore.class, new BatchFileStore(this.controller.appState.getServerId()));

        loadStores(forcePrefresh);
        setupAutoUpload();
    }

    public void setupAutoUpload(){
        //Start auto upload queue in case it was stopped
        UploadServiceConnection connection = ServiceLocator.get(UploadServiceConnection.class);

        // Preferences are pushed on every call. The controller is started and added as a
        // connection listener only when auto upload is enabled in the settings.
        connection.setPreferences(new AutoUploadSettings(controller.getContext(), this.controller.appState.getServerId(), MediaUtils2.getStorageDir()));
        if (this.controller.businessLogicMisc.getAutoUploadSettings().isAutoUploadEnabled()) {
            AutoUploadController autoUploadController = ServiceLocator.get(AutoUploadController.class);
            autoUploadController.startUpload();
            connection.addListener(autoUploadController);
        }
    }

    /**
     * Detaches the auto-upload controller from both its own listener and the upload service
     * connection. It does not stop uploads already queued; resumeAutoUploads does that.
     */
    public void teardownAutoUpload(){
        UploadServiceConnection connection = ServiceLocator.get(UploadServiceConnection.class);
        AutoUploadController autoUploadController = ServiceLocator.get(AutoUploadController.class);
        autoUploadController.unregisterListener();
        connection.removeListener(autoUploadController);
    }

    /**
     * Caches and the tracker are emptied before anything loads, so the notification count drops
     * while reloading. Without storage permission the stores stay unloaded. The auto-upload store
     * is never loaded here; its database is cleared for every server instead.
     */
    public void loadStores(boolean forcePrefresh) {
        CacheManager.clearDownloads();
        CacheManager.clearBatches();
        CacheManager.clearAutoUploads();
        CacheManager.clearUploads();
        //indicate we are loading the stores again.
        progressTracker.shutdown();
        progressTracker.clearTasks();
        progressTracker.refresh();
        BusinessManager bmgr = ServiceLocator.get(BusinessManager.class);
        bmgr.notificationCenter.refreshTaskCount();
        if (PermissionManager.isStorageGranted()) {
            DownloadFileStore downloadStore = ServiceLocator.get(DownloadFileStore.class);
            downloadStore.load(forcePrefresh);

            UploadFileStore uploadStore = ServiceLocator.get(UploadFileStore.class);
            uploadStore.load(forcePrefresh);

            BatchFileStore batchStore = ServiceLocator.get(BatchFileStore.class);
            batchStore.load(forcePrefresh);

            AutoUploadFileStore autoUploadStore = ServiceLocator.get(AutoUploadFileStore.class);
            autoUploadStore.clearDBForAllServers();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every branch returns false, so the Handler's own handleMessage also runs; a plain
        // Handler does nothing there.
        switch (msg.what) {
            case MSG_BATCHES_COMPLETED:
                // A new thread per completion message, serialized by batchLock, so queue
                // advancement stays off the handler thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (batchLock) {
                            BatchFileStore batchStore = ServiceLocator.get(BatchFileStore.class);
                            // The Wi-Fi lock is released only when no batch item is running,
                            // letting the device sleep.
                            if (batchStore.isQueueInProgress() == false) {
                                WifiUtil.releaseWifi();
                            }
                            BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                            // The next item starts only on Wi-Fi, or on mobile data with the
                            // user's mobile-data preference on. Otherwise the queue stays as it is
                            // until another completion or a reload.
                            if (businessManager.networkMonitor.getNetworkType() == NetworkType.WiFi || (businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile && ServiceLocator.get(AppPreferences.class).isMobileDataAllowed()))
                            {
                                BatchFile file = batchStore.getNextInQueue();

                                if (file != null) {
                                    // The store decides whether the item must wait. A waiting item
                                    // is flagged pending instead of started.
                                    if (batchStore.shouldWait(file) == false) {
                                        //Get the batch item and start it if not instructed to wait
                                        TransferControl task = batchStore.getTask(file);
                                        if (task != null) {
                                            task.start();
                                        }
                                    } else { //Mark the item as pending so it can be started when we can
                                        // Items already running, finished or failed keep their
                                        // state. Only waiting items are marked pending and saved.
                                        if (file.getState() != TransferControl.TransferState.IN_PROGRESS
                                                && file.getState() != TransferControl.TransferState.FINISHED
                                                && file.getState() != TransferControl.TransferState.FAILED) {
                                            file.setInPending(true);
                                            file.update();
                                        }
                                    }
                                }//If the queue indicates an item but we can no longer access it do nothing.
                            }
                        }
                    }
                }).start();

                break;
            case MSG_DOWNLOADS_COMPLETED:
                // Without storage permission the message is dropped and no download starts.
                if (PermissionManager.isStorageGranted()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (downloadLock) {
                                DownloadFileStore downloadStore = ServiceLocator.get(DownloadFileStore.class);
                                if (downloadStore.isQueueInProgress() == false) {
                                    WifiUtil.releaseWifi();//Release the wifi lock so we can sleep.
                                }

                                BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                                if (businessManager.networkMonitor.getNetworkType() == NetworkType.WiFi || (businessManager.networkMonitor.getNetworkType() == NetworkType.Mobile && ServiceLocator.get(AppPreferences.class).isMobileDataAllowed())) {
                                    DownloadFile file = downloadStore.getNextInQueue();

                                    if (file != null) {
                                        // Over a remote or cloud connection downloads run one at a
                                        // time. If the store reports a queue in progress, the next
                                        // file is only flagged pending, so a second download never
                                        // starts beside the first.
                                        if (businessManager.sourceHelper.isRemoteConnection() || businessManager.sourceHelper.isCloudConnection()) { //Not on LAN: start or hold the
                                            //next download in the queue
                                            if (downloadStore.isQueueInProgress() == false) {
                                                //Get the next download item and start it.
                                                TransferControl task = downloadStore.getTask(file);
                                                if (task != null) {
                                                    task.start();
                                                }
                                            } else { //Mark the item as pending so it can be started when we can
                                                if (file.getState() != TransferControl.TransferState.IN_PROGRESS
                                                        && file.getState() != TransferControl.TransferState.FINISHED
                                                        && file.getState() != TransferControl.TransferState.FAILED) {
                                                    file.setInPending(true);
                                                    file.update();
                                                }
                                            }
                                        } else { //LAN mode. Start the download unless it has to wait on LAN
                                            // On LAN there is no in-progress check. Each
                                            // unfinished, unfailed file starts unless the store's
                                            // shouldWaitOnLan holds it back, in which case it is
                                            // flagged pending and saved.
                                            if (file.getState() != TransferControl.TransferState.FINISHED
                                                    && file.getState() != TransferControl.TransferState.FAILED) {
                                                if (downloadStore.shouldWaitOnLan(file) == false) {
                                                    TransferControl task = downloadStore.getTask(file);
                                                    if (task != null) {
                                                        task.start();
                                                    }
                                                } else { //Mark the item as pending so it can be started when we can
                                                    if (file.getState() != TransferControl.TransferState.FINISHED
                                                            && file.getState() != TransferControl.TransferState.FAILED
                                                            && downloadStore.shouldWaitOnLan(file) == true) {
                                                        file.setInPending(true);
                                                        file.update();
                                                    }
                                                }
                                            }
                                        }
                                    }//If the queue indicates an item but we can no longer access it do nothing.
                                }
                            }
                        }
                    }).start();
                }

                break;
            case MSG_FILE_EXISTS: {
                showFileExistsToast();
            }
            break;
            case MSG_DOWNLOAD_PAUSED_ON_ERRORS: {
                // Runs on the handler thread, so the toast is shown directly without posting to
                // the UI thread.
                Context context = ServiceLocator.get(SMApplication.class).getApplicationContext();
                Toast.makeText(context, context.getString(R.string.cirrus_download_paused_on_errors_text), Toast.LENGTH_SHORT).show();
            }
            break;
            // Both a data refresh and a newly added task reload all UI state.
            case MSG_REFRESH_DATA:
            case MSG_TASK_ADD: {
                controller.uiStateController.refreshAll();
            }
            break;

            case MSG_PROGRESS_UPDATE: {
                // Only the task screen reloads, and at most once per 250 ms. With lastRefreshTime
                // 1000, a message at 1200 gives 200 and is skipped; one at 1300 gives 300, so it
                // reloads and stores 1300. When lastRefreshTime is 0 the elapsed time equals now,
                // so the first message always reloads.
                BaseActivity baseActivity = BaseActivity.getCurrentScreen();
                Activity currentScreen = baseActivity;
                if (currentScreen instanceof TasksActivity) {
                    long refreshTime = System.currentTimeMillis();
                    long timeElapsedMillis = refreshTime - lastRefreshTime;
                    if (lastRefreshTime == 0 || timeElapsedMillis == refreshTime || (timeElapsedMillis) > 250) {
                        lastRefreshTime = refreshTime;
                        //we don't want to refresh the task list too often, so bound the refresh so that it's not called more than 4x per second.
                        controller.uiStateController.loadTaskItems(TransferType.DOWNLOAD);
                        controller.uiStateController.loadTaskItems(TransferType.UPLOAD);
                        controller.uiStateController.loadTaskItems(TransferType.FILE_OPERATION);
                        controller.uiStateController.loadTaskItems(TransferType.AUTO_UPLOAD);
                    }
                }
            }
            break;
            case MSG_BLOCK_INTERACTION: {
                // Uses the application context, so the warning shows whichever screen is open.
                SMApplication app = ServiceLocator.get(SMApplication.class);
                Context appContext = app.getApplicationContext();
                Toast toast = Toast.makeText(appContext,
                        appContext.getResources()
                                .getString(R.string.blocking_operation_in_progress), Toast.LENGTH_LONG);
                toast.show();

            }
        }

        return false;
    }

    /**
     * Resets uploads that were IN_PROGRESS to NOT_STARTED
     * and resets their transfer operations
     */
    private void resumeUploads() {

        // Uploads left IN_PROGRESS go back to NOT_STARTED and are saved. Each upload with a task
        // has its HttpUploadTask reset on a separate thread. The cast assumes upload-store tasks
        // wrap HttpUploadTask; any other operation type throws ClassCastException.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The upload cache is emptied before the store is read, unlike resumeDownloads,
                // which clears its cache afterwards.
                CacheManager.clearUploads();
                UploadFileStore uploadFileStore = ServiceLocator.get(UploadFileStore.class);
                List<UploadFile> uploads = uploadFileStore.getItems();
                for (UploadFile item : uploads) {
                    if (item.getState().equals(TransferControl.TransferState.IN_PROGRESS)) {
                        item.setState(TransferControl.TransferState.NOT_STARTED);
                        item.update();
                    }
                    final HttpUploadTask operation;

                    TransferControl control = uploadFileStore.getTask(item);
                    if (control != null) {
                        operation = (HttpUploadTask) control.getOperation();
                    } else {
                        operation = null;
                    }
                    if (operation != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                operation.resetTransfer();
                            }
                        }).start();
                    }
                }

                // Dispatched when the loop ends, while the per-upload resets may still be running.
                messageBus.dispatch(MSG_PROGRESS_UPDATE);
            }
        }).start();

    }

    /**
     * Pauses all auto uploads and stops the auto upload controller
     */
    public void resumeAutoUploads() {
        // Despite its name, pauses every auto upload. An item without a task gets a new
        // UploadController just to pause it. Afterwards the controller is stopped if registered,
        // sync counters are reset, and the notification shows no active auto uploads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheManager.clearAutoUploads();
                AutoUploadFileStore autoUploadStore = ServiceLocator.get(AutoUploadFileStore.class);
                List<UploadFile> items = autoUploadStore.getItems();
                for (UploadFile item : items) {
                    AutoUploadFile autoUploadFile = (AutoUploadFile) item;
                    AutoUploadFileStore store = ServiceLocator.get(AutoUploadFileStore.class);
                    TransferControl control = store.getTask(autoUploadFile);

                    if (control != null) {
                        control.pause();
                    } else {
                        UploadController uploadController = new UploadController(autoUploadFile);
                        uploadController.pause();
                    }
                }
                if (ServiceLocator.isRegistered(AutoUploadController.class)) {
                    AutoUploadController uploadController = ServiceLocator.get(AutoUploadController.class);
                    uploadController.stopUpload();
                }
                messageBus.dispatch(MSG_PROGRESS_UPDATE);
                BusinessManager bmgr = ServiceLocator.get(BusinessManager.class);
                bmgr.transferManager.getStatusNotifier().resetSyncCounters();
                bmgr.notificationCenter.updateAutoUploads(false, 0, 0);
            }
        }).start();
    }

    /**
     * Pauses downloads that were IN_PROGRESS
     */
    private void resumeDownloads() {
        // Downloads left IN_PROGRESS become PAUSED with the auto-paused flag and are saved. Every
        // download with a task has its operation marked not running. The cast assumes
        // download-store tasks wrap FileDownloadTask.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadFileStore downloadFileStore = ServiceLocator.get(DownloadFileStore.class);
                List<DownloadFile> downloads = downloadFileStore.getItems();
                for (DownloadFile item : downloads) {
                    if (item.getState().equals(TransferControl.TransferState.IN_PROGRESS)) {
                        item.setState(TransferControl.TransferState.PAUSED);
                        item.setAutoPaused(true);
                        item.update();
                    }
                    final FileDownloadTask operation;

                    TransferControl transferControl = downloadFileStore.getTask(item);
                    if (transferControl != null) {
                        operation = (FileDownloadTask) transferControl.getOperation();
                    } else {
                        operation = null;
                    }

                    if (operation != null) {
                        operation.setRunning(false);
                    }
                }
                // The cache is cleared and Wi-Fi released only after every item has been handled.
                // The two events then refresh progress and UI data.
                CacheManager.clearDownloads();
                WifiUtil.releaseWifi();
                messageBus.dispatch(MSG_PROGRESS_UPDATE);
                messageBus.dispatch(MSG_REFRESH_DATA);
            }
        }).start();

    }

    /**
     * Pauses failed BatchFiles (delete, move, rename, etc),
     * clears the pending flag of finished ones and removes them from the registry
     */
    private void resumeBatches() {

        // Each batch item is handled on its own thread. FAILED items are paused, through a new
        // FileOperation when no task exists. FINISHED items lose their pending flag and are saved.
        // Every item, whatever its state, is removed from the registry.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BatchFileStore batchFileStore = ServiceLocator.get(BatchFileStore.class);
                List<BatchFile> items = batchFileStore.getItems();
                for (final BatchFile batchFile : items) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (batchFile.getState() == TransferControl.TransferState.FAILED) {
                                BatchFileStore batchStore = ServiceLocator.get(BatchFileStore.class);
                                TransferControl control = batchStore.getTask(batchFile);
                                if (control != null) {
                                    control.pause();
                                } else {
                                    FileOperation operation = new FileOperation(batchFile);
                                    operation.pause();
                                }

                            }//clear the pending flag of finished operations
                            else if (batchFile.getState() == TransferControl.TransferState.FINISHED) {
                                batchFile.setInPending(false);
                                batchFile.update();
                            }
                            //Remove the BatchItem from the registry
                            BatchFileRegistry batchFileRegistry = ServiceLocator.get(BatchFileRegistry.class);
                            batchFileRegistry.remove(batchFile);
                        }
                    }).start();
                }
                // These run on the outer thread without waiting for the per-item threads, so
                // caches may be cleared before all items are processed.
                CacheManager.clearOperations();
                CacheManager.clearBatches();
                WifiUtil.releaseWifi();
                messageBus.dispatch(MSG_PROGRESS_UPDATE);

            }
        }).start();
    }

    /**
     * The message text is read before posting. The toast and a warning log are shown only when a
     * current screen exists to run them on its UI thread.
     */
    private void showFileExistsToast() {
        SMApplication app = ServiceLocator.get(SMApplication.class);
        final String message = app
                .getApplicationContext().getResources()
                .getString(R.string.file_exist);

        BaseActivity baseActivity = BaseActivity.getCurrentScreen();
        Activity currentScreen = baseActivity;
        if (currentScreen != null) {
            BaseActivity.getCurrentScreen().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(ServiceLocator.get(SMApplication.class).getApplicationContext(),
                            message,
                            Toast.LENGTH_LONG);
                    toast.show();
                    AppLogger.getInstance().log(Level.WARNING,
                            message);

                }
            });
        }
    }


    /**
     * Acts only on a mobile network while the preference is still off. It turns the preference on
     * and force-reloads the stores, so a repeated call does nothing.
     */
    public void onMobileAllowed() {
        if (controller.networkMonitor.getNetworkType() == NetworkType.Mobile && ServiceLocator.get(AppPreferences.class).isMobileDataAllowed() == false) {
            ServiceLocator.get(AppPreferences.class).setMobileDataAllowed(true);
            this.loadStores(true);
        }
    }

    /**
     * A null list is ignored. Entries with no holder found keep whatever holder they already had,
     * since only non-null results are set. Synchronized with findTaskHolder on this instance.
     */
    public synchronized void refreshTaskHolders(List<FileEntry> files) {
        if (files != null) {
            for (FileEntry item : files) {
                TaskHolder holder = findTaskHolder(item);
                if (holder != null) {
                    item.setTaskHolder(holder);
                }
            }
        }
    }

    /**
     * An entry without a holder is inactive. With a holder, any state other than FINISHED or
     * FAILED counts as active.
     */
    public boolean isTaskActive(FileEntry item) {
        boolean active = false;
        TaskHolder holder = item.getTaskHolder();
        if (holder != null && holder.getState() != TransferControl.TransferState.FINISHED && holder.getState() != TransferControl.TransferState.FAILED) {
            active = true;
        }
        return active;
    }

    /**
     * Download history wins first. It is replaced by upload history when none exists, or when the
     * entry is a local path and the download is inactive; in that case a null upload result drops
     * the download holder too. Batch history is used only as a last resort and only while
     * unfinished. For example, a local file with an inactive download and no upload history falls
     * through to the batch store.
     */
    public synchronized TaskHolder findTaskHolder(FileEntry item) {

        TaskHolder holder = null;
        DownloadFileStore downloadFileStore = ServiceLocator.get(DownloadFileStore.class);
        holder = downloadFileStore.getDownloadTransferHistory(item);
        // Casts the download holder to DownloadFile to read isActive, so the download store's
        // history must be DownloadFile instances.
        if (holder == null || (item.isLocalPath() && ((DownloadFile) holder).isActive() == false)) {
            UploadFileStore uploadFileStore = ServiceLocator.get(UploadFileStore.class);
            holder = uploadFileStore.getUploadTransferHistory(item);
        }

        if (holder == null) {
            BatchFileStore batchFileStore = ServiceLocator.get(BatchFileStore.class);
            holder = batchFileStore.findOperationHistory(item);
            if (holder != null && (holder.getState() == TransferControl.TransferState.FINISHED
                    || holder.getState() == TransferControl.TransferState.FAILED)) {
                holder = null;
            }
        }
        return holder;
    }

    @Override
    public void onMountChanged(boolean mounted,Uri encodedPathUri) {
        // A null URI becomes an empty path. An empty path never matches the primary storage
        // directory, so it is handled as secondary storage.
        String encodedPath = (encodedPathUri != null) ? encodedPathUri.getEncodedPath() : "";
        AppLogger.getInstance().log(Level.WARNING, "\n\r*>onStorageStateChangeListener state mounted: " + mounted);
        boolean encodedPrimaryStorage = SecondaryStorageDetector.isPrimaryStorageMounted() &&
                encodedPath.endsWith(SecondaryStorageDetector.getExternalStorageDirectory().getAbsolutePath());
        // Secondary storage removed: the download location moves back to primary storage, the
        // detector is told, and after 2 seconds files are rechecked and SD card unavailability is
        // reported.
        if (!mounted && !encodedPrimaryStorage) {
            resetDownloadLocation();

            SecondaryStorageDetector.onSecondaryStorageUnmounted();
            scheduleFileCheck();
            scheduleStorageRefresh(mounted);
        } else if (mounted && !encodedPrimaryStorage && SecondaryStorageDetector.isSecondaryStorageMounted()) {
            scheduleFileCheck();
            String applicationStorageData = MediaUtils2.getStorageDir();
            String encodedPathData = SecondaryStorageDetector.getSecondaryStorageDirectory().toString();
            if (!TextUtils.isEmpty(applicationStorageData)
                    && !TextUtils.isEmpty(encodedPathData)
                    && !MediaUtils2.getStorageDir().startsWith(encodedPathData)) {
                scheduleStorageRefresh(mounted);
            }
        }

    }

    /**
     * Builds the primary storage path and appends the DOWNLOAD_ROOT folder unless its last segment
     * is already that folder; "/storage/x" becomes "/storage/x/" plus the folder name. The
     * preference changes only when a storage directory is set and differs. Storage and both log
     * paths are then reinitialized and the user is told. Its toasts need a thread with a Looper.
     */
    public static void resetDownloadLocation() {
        String primaryStorage = SecondaryStorageDetector.isPrimaryStorageMounted() ?
                SecondaryStorageDetector.getExternalStorageDirectory().getAbsolutePath() : "";
        if (!TextUtils.isEmpty(primaryStorage)) {
            int index = primaryStorage.lastIndexOf("/") + 1;
            if (index <= primaryStorage.length() && !primaryStorage.substring(index).equals(StorageFolder.DOWNLOAD_ROOT.getFolderName())) {
                primaryStorage += "/" + StorageFolder.DOWNLOAD_ROOT.getFolderName();
            }
            if (!TextUtils.isEmpty(MediaUtils2.getStorageDir()) && !primaryStorage.equals(MediaUtils2.getStorageDir())) {
                ServiceLocator.get(AppPreferences.class)
                        .setDownloadLocation(primaryStorage);
                MediaUtils2.initStorage();
                AppLogger.updateLogFilePath();
                ProxyLog.initLogFile();
                if (ServiceLocator.isRegistered(SMApplication.class) && ServiceLocator.get(SMApplication.class).getApplicationContext() != null)
                    Toast.makeText(ServiceLocator.get(SMApplication.class).getApplicationContext(),
                            R.string.download_location_default_switch,
                            Toast.LENGTH_LONG).show();
            }
        } else {
            // No primary storage is mounted, so the location stays as it is and only the user is
            // told.
            if (ServiceLocator.isRegistered(SMApplication.class) && ServiceLocator.get(SMApplication.class).getApplicationContext() != null)
                Toast.makeText(ServiceLocator.get(SMApplication.class).getApplicationContext(),
                        R.string.download_location_default_not_available,
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After 2 seconds on the handler thread, files are rechecked and MSG_TASK_ADD is dispatched,
     * which handleMessage turns into a full UI refresh.
     */
    private void scheduleFileCheck() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {


                @Override
                public void run() {
                    BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                    businessManager.uiStateController.checkFiles();
                    ServiceLocator.get(EventDispatcher.class).dispatch(TransferManager.MSG_TASK_ADD);
                }
            }, 2000);
        }
    }

    /**
     * Reports the mount state to the notification center after the same 2-second delay, on the
     * handler thread.
     */
    public void scheduleStorageRefresh(final boolean val) {
        if (handler != null) {

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
                    businessManager.notificationCenter.updateSdCardAvailable(val);

                }
            }, 2000);
        }
    }

    @Override
    public void onPermissionResult(PermissionGroup permissionGroup, boolean wasGranted, boolean isGranted) {
        // Reacts only to the STORAGE group changing to granted. Since && binds tighter than ||,
        // the reload happens on Wi-Fi, or on mobile data with the preference on.
        if (PermissionManager.isStorageGranted() && permissionGroup == PermissionGroup.STORAGE && wasGranted != isGranted && isGranted) {
            boolean enabled = (controller.networkMonitor.getNetworkType() == NetworkType.Mobile &&
                    ServiceLocator.get(AppPreferences.class).isMobileDataAllowed() || controller.networkMonitor.getNetworkType() == NetworkType.WiFi);
            if (enabled) {
                this.loadStores(true);
            }
        }
    }
}
