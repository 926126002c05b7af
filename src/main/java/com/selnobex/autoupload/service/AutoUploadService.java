/*
 * Watches the device's image and video media tables and turns newly added files into upload
 * entries. Each entry is kept both in a per-account database and in in-memory pending lists until
 * an upload controller reports it finished or canceled. Intents from onHandleWork, NetworkMonitor
 * listener callbacks and content-observer notifications each either reload data from the database
 * and MediaStore, clear lists, or schedule a timer. The timers then push pending entries to the
 * controller through uploadQueuedFiles and startUpload. While the upload-enabled timer is pending,
 * settings-change actions, observer processing and reupload timers are held off. Settings and the
 * database are rebuilt whenever the controller's name changes, so uploads start only after
 * updateUploadController has set a named controller.
 */
package com.selnobex.autoupload.service;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.selnobex.autoupload.callback.UploadCallback;
import com.selnobex.autoupload.callback.UploadControl;
import com.selnobex.autoupload.callback.UploadListener;
import com.selnobex.autoupload.util.Logger;
import com.selnobex.autoupload.util.TimeUtils;
import com.selnobex.autoupload.util.UploadItem;
import com.selnobex.autoupload.network.NetworkMonitor;
import com.selnobex.autoupload.permission.AutoUploadSettings;
import com.selnobex.autoupload.permission.InstantUploadDatabase;
import com.selnobex.autoupload.permission.Permission;
import com.selnobex.autoupload.permission.PermissionManager;
import com.selnobex.autoupload.permission.RemoteTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Serves both as the intent handler and as the listener that NetworkMonitor is registered with in
 * onCreate; the overridden callbacks at the end of the class react to connectivity, power, roaming
 * and permission changes.
 */
public class AutoUploadService extends JobIntentService implements UploadListener,
        UploadControl {

    private static final String TAG = "AutoUploadService";

    /**
     * Static, so every instance shares it. When set, isSettingsReady calls reset() before
     * resyncing, and startUploadingQueuedFiles empties its working copy and stops.
     * syncSettingsAndDb sets it back to false.
     */
    private static boolean settingsDirty;
    /**
     * When true, uploadIfEligible in both observers treats every file as rejected, though the file
     * still joins knownFiles. processNewFiles then stores files through its not-ready branch
     * instead of its ready one.
     */
    private static boolean bypassFilters = false;

    /**
     * Returned from onBind; its getService hands in-process clients this instance so they can call
     * the public methods directly.
     */
    private final Binder binder = new LocalBinder();

    private AutoUploadSettings settings;
    private InstantUploadDatabase store;
    private UploadCallback uploadController;
    private PermissionManager permissionManager;
    private NetworkMonitor networkMonitor;
    /**
     * Single slot for the background thread started by the restartFor methods and setWifiOnly; a
     * new start interrupts the previous one and reassigns the field at once.
     */
    private Thread workerThread;

    private final ImageObserver imageObserver = new ImageObserver();
    private final VideoObserver videoObserver = new VideoObserver();

    /**
     * Debounce timers for the two observers: each change notification cancels the pending one and
     * schedules a new processing pass 10 s later.
     */
    private Timer videoTimer;
    private Timer imageTimer;
    /**
     * Created and canceled under timerLock. A non-null uploadEnabledTimer is the "enabled timer
     * running" state that gates intents, observers and reupload scheduling.
     */
    private Timer uploadEnabledTimer;
    private Timer reuploadTimer;

    /**
     * Pending entries wait to be handed to the controller, and stay until their upload finishes or
     * is canceled. Queued entries have already been passed to it by startUpload.
     */
    private Vector<RemoteTarget> pendingImages = new Vector<>();
    private Vector<RemoteTarget> pendingVideos = new Vector<>();
    private Vector<RemoteTarget> queuedImages = new Vector<>();
    private Vector<RemoteTarget> queuedVideos = new Vector<>();

    /**
     * timerLock guards uploadEnabledTimer and reuploadTimer. loadLock makes the dataLoading
     * check-and-set in stopAllAndReuploadAll and stopAllForDisabledBuckets atomic, so two of those
     * reloads do not start together.
     */
    private final Object timerLock = new Object();
    private final Object loadLock = new Object();

    /**
     * Volatile because worker and timer threads write them. dataLoaded false makes
     * loadDataIfNeeded, loadImageData and loadVideoData reread the database and MediaStore;
     * dataLoading marks a background reload in progress.
     */
    private volatile boolean dataLoaded;
    private volatile boolean dataLoading;

    @Override
    public void onCreate() {
        super.onCreate();
        reset();
        // No controller is set yet, so settings and store start under the default preferences key;
        // updateUploadController later rebuilds them for the controller's name.
        initSettingsAndDb();
        networkMonitor = NetworkMonitor.getInstance(getApplicationContext(), false);
        // The matching removeListener call is in onDestroy.
        networkMonitor.addListener(this);
    }

    /**
     * Runs the intent handling directly on the caller's thread, outside the JobIntentService work
     * queue.
     */
    public void handleIntent(Intent intent) {
        onHandleWork(intent);
    }

    @Override
    public void onHandleWork(Intent intent) {

        Logger.log("INFO", TAG, "onHandleWork", "Received intent : " + intent);

        if (permissionManager != null) {
            // Refreshed before the gate below, which reads PermissionManager.isStorageAllowed().
            permissionManager.refreshStorageState();
        }

        // Every intent, including power and network broadcasts, is dropped while auto upload is
        // off or storage access is not granted, because this returns before
        // handlePowerAndNetworkIntent.
        if (settings == null || !settings.isAutoUploadEnabled() || !PermissionManager.isStorageAllowed()) {
            Logger.log("INFO", TAG, "onHandleWork", "mAutoUploadSettings == null || mAutoUploadSettings.getAutoUploadEnabled = " + settings.isAutoUploadEnabled());
            return;
        }

        if (intent != null) {
            // An intent without the extra gets -1, matches no case, and only reaches the power and
            // network handling below.
            switch (intent.getIntExtra("extra_action", -1)) {
                case 60001:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_UPLOAD_ENABLED");
                    // This case and the observer case (re)start the 30 s enabled timer, whose
                    // expiry runs runUploadCycle.
                    scheduleUploadEnabledTimer();
                    break;
                case 60002:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_UPLOAD_DISABLED");
                    cancelUploadEnabledTimer();
                    // The timer is canceled first so no upload cycle fires after teardown begins.
                    stopServiceAsync();
                    break;
                case 60003:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_SETTINGS_CHANGED_FOR_POWER");
                    // This case and the next three are skipped while the enabled timer is pending,
                    // because its runUploadCycle reloads everything from scratch when it fires and
                    // a folder is active.
                    if (!isUploadEnabledTimerRunning())
                        restartForPowerChange();
                    else
                        Logger.log("INFO", TAG, "onStartCommand", "ACTION_SETTINGS_CHANGED_FOR_POWER ignored because ACTION_UPLOAD_ENABLED timer is running.");
                    break;
                case 60008:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_SETTINGS_CHANGED_FOR_ROAMING");
                    if (!isUploadEnabledTimerRunning())
                        restartForRoamingChange();
                    else
                        Logger.log("INFO", TAG, "onStartCommand", "ACTION_SETTINGS_CHANGED_FOR_ROAMING ignored because ACTION_UPLOAD_ENABLED timer is running.");
                    break;
                case 60006:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_SETTINGS_CHANGED_FOR_PHOTOS");
                    if (!isUploadEnabledTimerRunning())
                        restartForPhotoChange();
                    else
                        Logger.log("INFO", TAG, "onStartCommand", "ACTION_SETTINGS_CHANGED_FOR_PHOTOS ignored because ACTION_UPLOAD_ENABLED timer is running.");
                    break;
                case 60007:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_SETTINGS_CHANGED_FOR_VIDEOS");
                    if (!isUploadEnabledTimerRunning())
                        restartForVideoChange();
                    else
                        Logger.log("INFO", TAG, "onStartCommand", "ACTION_SETTINGS_CHANGED_FOR_VIDEOS ignored because ACTION_UPLOAD_ENABLED timer is running.");
                    break;
                case 60004:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_FRESH_REUPLOAD_ALL_BUCKETS");
                    // Zeroes both timestamps and reloads everything in the background.
                    stopAllAndReuploadAll();
                    break;
                case 60005:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_BUCKET_CHANGE");
                    // Drops only entries outside the selected folders and keeps the rest.
                    stopAllForDisabledBuckets();
                    break;
                case 60009:
                    Logger.log("INFO", TAG, "onStartCommand", "ACTION_OBSERVER");
                    scheduleUploadEnabledTimer();
                    break;
            }

            // Runs for every non-null intent once the extra has been handled, so one intent can
            // carry both an action code and a system broadcast action.
            handlePowerAndNetworkIntent(intent);

        } else {
            Logger.log("INFO", TAG, "onHandleWork", "intent is null ");
        }

    }

    /**
     * Maps broadcast actions onto NetworkMonitor calls; any other action, or none, does nothing.
     */
    private void handlePowerAndNetworkIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                networkMonitor.onPowerChanged(true);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                networkMonitor.onPowerChanged(false);
            } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                networkMonitor.notifyLowBattery();
            } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
                networkMonitor.notifyBatteryRecovered();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                networkMonitor.onConnectivityChange(intent);
            }
        }
    }

    @Override
    public void onDestroy() {

        Logger.log("INFO", TAG, "onDestroy", "");
        networkMonitor.removeListener(this);
        getApplicationContext().getContentResolver().unregisterContentObserver(imageObserver);
        getApplicationContext().getContentResolver().unregisterContentObserver(videoObserver);

        // The sync in isSettingsReady runs here for its effect, and the controller reference is
        // dropped only when it succeeds.
        if (isSettingsReady()) {
            uploadController = null;
        }

        cancelUploadEnabledTimer();
        cancelProcessTimers();
        closeStore();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Schedules uploadQueuedFiles 10 s from now and replaces any earlier reupload timer, so a
     * burst of callbacks collapses into one pass. The old timer is canceled in every case. No new
     * one is scheduled while the enabled timer is pending, because that timer's cycle calls
     * uploadQueuedFiles itself.
     */
    private void scheduleReuploadTimer() {

        synchronized (timerLock) {

            if (reuploadTimer != null) {
                Logger.log("INFO", TAG, "scheduleReuploadTimer", "Canceling Reupload Timer.");
                reuploadTimer.cancel();
            }

            if (!isUploadEnabledTimerRunning()) {

                int DELAY = 10000;
                reuploadTimer = new Timer();
                reuploadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        uploadQueuedFiles();
                        reuploadTimer = null;
                    }
                }, DELAY);
            }

            Logger.log("INFO", TAG, "scheduleReuploadTimer", "scheduled");

        }
    }

    /**
     * Called by the enabling and observer actions, and by runUploadCycle when no folder is
     * selected. With no folder active, the cycle therefore polls every 30 s until one is.
     */
    private void scheduleUploadEnabledTimer() {
        synchronized (timerLock) {

            if (uploadEnabledTimer != null) {
                Logger.log("INFO", TAG, "scheduleUploadEnabledTimer", "canceling old timer");
                uploadEnabledTimer.cancel();
            }

            // 30 * 1000 ms is 30 s. Scheduling again cancels the earlier timer, so only the latest
            // request runs. The field is cleared after runUploadCycle returns, unless the cycle
            // scheduled a newer timer.
            final long DELAY = 30 * 1000;
            final Timer enabledTimer = new Timer();
            uploadEnabledTimer = enabledTimer;
            uploadEnabledTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runUploadCycle();
                    synchronized (timerLock) {
                        if (uploadEnabledTimer == enabledTimer) {
                            onUploadEnabledTimerEnded();
                        }
                    }
                }
            }, DELAY);

            Logger.log("INFO", TAG, "scheduleUploadEnabledTimer", "scheduled");

        }
    }

    private void onUploadEnabledTimerEnded() {
        synchronized (timerLock) {
            Logger.log("INFO", TAG, "uploadEnabledTimerEnded", "ended");
            uploadEnabledTimer = null;
        }
    }

    /**
     * Counts as running from scheduling until the task clears the field or the timer is canceled.
     * onHandleWork, the observers, scheduleReuploadTimer and updateUploadController all check this
     * gate.
     */
    private boolean isUploadEnabledTimerRunning() {
        synchronized (timerLock) {
            return uploadEnabledTimer != null;
        }
    }

    private void cancelUploadEnabledTimer() {
        synchronized (timerLock) {
            if (uploadEnabledTimer != null) {
                Logger.log("INFO", TAG, "cancelUploadEnabledTimer", "canceling old timer");
                uploadEnabledTimer.cancel();
                uploadEnabledTimer = null;
            }
        }
    }

    /**
     * Stops the two observer debounce timers and the reupload timer; the enabled timer has its own
     * cancel method.
     */
    private void cancelProcessTimers() {
        Logger.log("INFO", TAG, "cancelProcessTimers", "canceling old timer");
        if (imageTimer != null) {
            imageTimer.cancel();
        }
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        if (reuploadTimer != null) {
            reuploadTimer.cancel();
        }
    }


    /**
     * Seeds each observer's knownFiles with the newest MediaStore rows, so the first change
     * notification reacts only to files added after this snapshot.
     */
    private void initLastMediaStoreFiles() {

        List<FileEntry> previousImage, previousVideo;

        Logger.log("INFO", TAG, "onCreate", "Initializing last media store files");

        // image
        previousImage = getLatestImages();
        imageObserver.setKnownFiles(previousImage);

        // video
        previousVideo = getLatestVideos();
        videoObserver.setKnownFiles(previousVideo);
    }

    /**
     * Queries from date 0 with limit 1 in descending order, which returns the newest row plus any
     * others in the same date_added second. With dates 900, 900, 850 it returns both 900 rows.
     */
    private List<FileEntry> getLatestImages() {
        return queryMediaStore(
                getApplicationContext(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false,
                0,
                1,
                "DESC"
        );
    }

    /**
     * Same query against the video table.
     */
    private List<FileEntry> getLatestVideos() {
        return queryMediaStore(
                getApplicationContext(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                true,
                0,
                1,
                "DESC"
        );
    }

    /**
     * Ignores a client with the current controller's name, so binding again rebuilds nothing. A
     * new or null client rebuilds settings and store under its name, or under the default key.
     * Then, if auto upload is on, storage is allowed and the enabled timer is idle, it starts that
     * timer. A separate thread snapshots the newest media and registers both observers, which
     * keeps these MediaStore queries off the caller's thread.
     */
    public synchronized void updateUploadController(UploadCallback client) {
        Logger.log("INFO", TAG, "updateUploadController", "For: " +
                (client != null ? client.getName() : "null"));

        if (uploadController != null && client != null && uploadController.getName().equals(client.getName())) {
            Logger.log("INFO", TAG, "updateUploadController", "Upload Controller is the same, not update needed!");
            return;
        }

        uploadController = client;
        initSettingsAndDb();

        if (!isUploadEnabledTimerRunning() && settings != null && settings.isAutoUploadEnabled() && PermissionManager.isStorageAllowed()) {
            scheduleUploadEnabledTimer();
            // launch in separate thead
            new Thread(new Runnable() {
                public void run() {
                    initLastMediaStoreFiles();
                    // With notifyForDescendants false, only changes reported on the table URI
                    // itself or its ancestors reach the observers, not changes on per-item URIs.
                    getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, imageObserver);
                    getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, videoObserver);

                    Logger.log("INFO", TAG, "Image Upload Service registered content observers", "");
                }
            }).start();
        }

    }

    /**
     * True only when both image and video pending lists are empty; several callbacks reload data
     * only in that case.
     */
    private synchronized boolean hasNoPendingFiles() {
        return (pendingImages.size() == 0) && (pendingVideos.size() == 0);
    }

    private synchronized boolean hasNoQueuedFiles() {
        return (queuedImages.size() == 0) && (queuedVideos.size() == 0);
    }

    /**
     * Runs when the enabled timer fires. With an active folder or all folders selected, it reloads
     * everything on a minimum-priority thread and then hands pending entries to the controller.
     * Otherwise it re-arms the timer and tries again in 30 s.
     */
    private synchronized void runUploadCycle() {
        if (settings.hasActiveFolder() || settings.isAllFolders()) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    dataLoaded = false;
                    loadDataIfNeeded();
                    uploadQueuedFiles();
                }
            });
            // set priority
            th.setPriority(1);
            th.start();
        } else {
            scheduleUploadEnabledTimer();
        }
    }

    /**
     * onDestroy unregisters listeners and observers, cancels timers and closes the store; stopSelf
     * then asks the system to stop the service. Both run on a new thread.
     */
    private void stopServiceAsync() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.log("INFO", TAG, "will call onDestroy", "");
                onDestroy();
                Logger.log("INFO", TAG, "stopSelf", "");
                stopSelf();
            }
        });
        th.start();
    }

    /**
     * Recomputes readiness after the charging requirement changes. If charging is required and the
     * device is not charging, uploadReady is true, so uploads are stopped and data reloaded. If
     * charging is required and the device is charging, it is false and nothing changes. If
     * charging is not required, it is true only when both pending lists are empty.
     */
    private void restartForPowerChange() {
        // interrupt only sets a flag: the old worker ends at its next isInterrupted check.
        if ((workerThread != null) && !workerThread.isInterrupted()) {
            workerThread.interrupt();
        }
        workerThread = new Thread() {
            @Override
            public void run() {
                boolean mobileAvailable = (networkMonitor != null && settings != null);

                boolean powerRequired = mobileAvailable &&
                        settings.isRequireCharging() &&
                        !networkMonitor.isCharging();

                boolean uploadReady = mobileAvailable && (powerRequired ||
                        (!settings.isRequireCharging() && hasNoPendingFiles()));

                if (uploadReady) {
                    // Interruption is checked before each step, so a newer restart cancels
                    // whichever step has not begun.
                    if (!isInterrupted()) {
                        stopAllUploads();
                        dataLoaded = false;
                        loadDataIfNeeded();
                    }
                    if (!isInterrupted()) {
                        scheduleReuploadTimer();
                    }
                }
            }
        };

        workerThread.start();
    }

    /**
     * If the device is roaming and roaming is not allowed, declineAutoUpload makes uploadReady
     * true, and uploads are stopped and data reloaded. If it is roaming with roaming allowed, or
     * not roaming, it is ready only when both pending lists are empty.
     */
    private void restartForRoamingChange() {
        if ((workerThread != null) && !workerThread.isInterrupted()) {
            workerThread.interrupt();
        }

        workerThread = new Thread() {
            @Override
            public void run() {
                boolean mobileAvailable = (networkMonitor != null && settings != null);

                boolean roamingAllowed = mobileAvailable &&
                        networkMonitor.isRoaming() &&
                        settings.isAllowRoaming();

                boolean declineAutoUpload = mobileAvailable &&
                        !roamingAllowed &&
                        networkMonitor.isRoaming();

                boolean uploadReady = mobileAvailable &&
                        (declineAutoUpload || hasNoPendingFiles());

                if (uploadReady) {
                    if (!isInterrupted()) {
                        stopAllUploads();
                        dataLoaded = false;
                        loadDataIfNeeded();
                    }
                    if (!isInterrupted()) {
                        scheduleReuploadTimer();
                    }
                }
            }
        };

        workerThread.start();
    }

    /**
     * resumePhotoUploads may drop and reload the image entries; a reupload pass is then scheduled
     * 10 s later.
     */
    private void restartForPhotoChange() {
        if ((workerThread != null) && !workerThread.isInterrupted()) {
            workerThread.interrupt();
        }
        workerThread = new Thread() {
            @Override
            public void run() {
                if (!isInterrupted()) {
                    resumePhotoUploads();
                }
                if (!isInterrupted()) {
                    scheduleReuploadTimer();
                }
            }
        };
        workerThread.start();
    }

    private void restartForVideoChange() {
        if ((workerThread != null) && !workerThread.isInterrupted()) {
            workerThread.interrupt();
        }

        workerThread = new Thread() {
            @Override
            public void run() {

                if (!isInterrupted()) {
                    resumeVideoUploads();
                }
                if (!isInterrupted()) {
                    scheduleReuploadTimer();
                }
            }
        };
        workerThread.start();
    }

    /**
     * Acts only when photo uploads cannot start under the current settings and some images are
     * already queued with the controller.
     */
    private void resumePhotoUploads() {
        if (!settings.canStartPhotoUpload(getApplicationContext(), false) && (queuedImages.size() > 0)) {
            reloadPhotoData();
        }
    }

    private void resumeVideoUploads() {
        if (!settings.canStartVideoUpload(getApplicationContext(), false) && (queuedVideos.size() > 0)) {
            reloadVideoData();
        }
    }

    /**
     * Every reupload pass ends here. Images and videos are gated separately by their canStart
     * checks, so one type can go ahead while the other waits. Nothing happens when both pending
     * lists are empty, when no named controller is set (isSettingsReady), when auto upload is off
     * or when storage is denied.
     */
    public synchronized void uploadQueuedFiles() {
        boolean hasStoragePermission = PermissionManager.isStorageAllowed();
        boolean uploadEnabled = ((settings != null) && settings.isAutoUploadEnabled());

        boolean hasPendingFiles = (pendingImages.size() > 0) || (pendingVideos.size() > 0);

        if (hasPendingFiles && isSettingsReady() && uploadEnabled && hasStoragePermission) {

            if (settings.canStartPhotoUpload(getApplicationContext(), false)) {
                Vector<RemoteTarget> images = new Vector<>(pendingImages);
                startUploadingQueuedFiles(images, false);
            }

            if (settings.canStartVideoUpload(getApplicationContext(), false)) {
                Vector<RemoteTarget> videos = new Vector<>(pendingVideos);
                startUploadingQueuedFiles(videos, true);
            }
        }
    }

    /**
     * Zeroing the timestamps makes the next load query MediaStore from the start. If data has been
     * loaded and no background reload is running, a minimum-priority thread clears every list and
     * record, reloads and schedules a reupload. Otherwise only the timestamps are reset.
     */
    private void stopAllAndReuploadAll() {

        synchronized (loadLock) {

            settings.setImageTimestamp(0);
            settings.setVideoTimestamp(0);

            if (dataLoaded && !dataLoading) {
                dataLoading = true;
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Logger.log("INFO", TAG, "stopAllBucketsAndReuploadAll", "stopAllUploads");
                        stopAllUploads();

                        dataLoaded = false;

                        Logger.log("INFO", TAG, "stopAllBucketsAndReuploadAll", "isDataLoaded = " + dataLoaded);
                        loadDataIfNeeded();

                        dataLoading = false;
                        scheduleReuploadTimer();

                    }
                });
                // set priority
                th.setPriority(1);
                th.start();

            } else {
                Logger.log("INFO", TAG, "stopAllBucketsAndReuploadAll", "Already running!");
            }
        }
    }

    /**
     * Unlike stopAllAndReuploadAll, this runs whether or not data was loaded and skips only while
     * another reload is running.
     */
    private void stopAllForDisabledBuckets() {

        synchronized (loadLock) {

            settings.setImageTimestamp(0);
            settings.setVideoTimestamp(0);

            if (!dataLoading) {
                dataLoading = true;
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("INFO", TAG, "stopAllForDisabledBuckets", "stopAllForDisabledBuckets");

                        // clear queue and db
                        stopUploadsOutsideBuckets();

                        dataLoading = false;
                        Logger.log("INFO", TAG, "stopAllForDisabledBuckets", "isDataLoaded = false");
                    }
                });

                // set priority
                th.setPriority(1);
                th.start();
            } else {
                Logger.log("INFO", TAG, "stopAllForDisabledBuckets", "Already running!");
            }
        }
    }

    /**
     * With duringUpload true the entry is recorded in the database only. The caller then passes it
     * to startUpload, which puts it in queuedImages instead of pendingImages.
     */
    public void queueImage(RemoteTarget target, boolean duringUpload) {
        store.storeEntry(target);
        if (!duringUpload) {
            pendingImages.add(target);
        }
    }

    public void queueNewImage(RemoteTarget target) {
        queueImage(target, false);
    }

    /**
     * Unlike queueImage, a video always enters both the database and pendingVideos, even in
     * uploadIfEligible right before startUpload.
     */
    public void queueVideo(RemoteTarget target) {
        store.storeEntry(target);
        pendingVideos.add(target);
    }

    public void deleteUploadRecord(String path) {
        store.removeFilePath(path);
    }

    /**
     * Builds settings and store for the controller's name, with its status as the base folder, or
     * with the default key and no base folder when there is no controller. The old store is closed
     * first, and dataLoaded is cleared so the next load reads the new account's records.
     */
    private synchronized void initSettingsAndDb() {

        String serverId = "defaultAutoUploadPreferences";
        String baseId = null;

        if (uploadController != null) {
            serverId = uploadController.getName();
        }
        if (uploadController != null) {
            baseId = uploadController.getStatus();
        }

        closeStore();
        settings = new AutoUploadSettings(getApplicationContext(), serverId, baseId);
        store = new InstantUploadDatabase(getApplicationContext(), serverId);

        permissionManager = new PermissionManager(getApplicationContext());
        dataLoaded = false;

        Logger.log("INFO", TAG, "initSettingsAndDB for serverId", serverId);
    }

    private synchronized void closeStore() {
        if (store != null) {
            store.close();
        }
    }

    /**
     * Full reload. Zeroing both timestamps makes loadImageData and loadVideoData query from
     * date_added 1, which is every row, after refilling the pending lists from the database.
     * dataLoaded is set only after both types load, so a call skipped because auto upload is off
     * or storage is denied is retried next time.
     */
    private synchronized void loadDataIfNeeded() {

        boolean hasStoragePermission = PermissionManager.isStorageAllowed();
        boolean uploadEnabled = ((settings != null) && settings.isAutoUploadEnabled());

        if (!dataLoaded && uploadEnabled && hasStoragePermission) {
            settings.setImageTimestamp(0);
            settings.setVideoTimestamp(0);

            loadImageData(false);
            loadVideoData(false);
            dataLoaded = true;
        }
    }

    /**
     * reloadByPowerConnection true marks data as loaded right after the images are read;
     * reloadPhotoData uses it because it loads only this type.
     */
    private synchronized void loadImageData(boolean reloadByPowerConnection) {

        boolean hasStoragePermission = PermissionManager.isStorageAllowed();
        boolean uploadEnabled = ((settings != null) && settings.isAutoUploadEnabled());

        if (!dataLoaded && uploadEnabled && hasStoragePermission) {
            pendingImages.clear();
            pendingImages.addAll(store.getEntriesByType("image"));

            // find latest files from last timestamp
            long lastTime = settings.getImageTimestamp();
            // The saved value is the last processed second, so adding one makes the >= query
            // return only later rows: a saved 1000 queries date_added >= 1001.
            lastTime++;

            List<FileEntry> images = queryMediaStoreSince(getApplicationContext(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    false, lastTime);

            // Seconds match the unit of date_added. A later loadImageData that does not zero the
            // timestamp, as through reloadPhotoData, starts after this point;
            // setLastProcessTimestamp ignores values not above the current one.
            imageObserver.setLastProcessTimestamp(TimeUtils.toSeconds(System.currentTimeMillis()));
            imageObserver.processNewFiles(images);

            if (reloadByPowerConnection) {
                dataLoaded = true;
            }
            Logger.log("INFO", TAG, "loadData", "DB Images found: " + pendingImages.size());
            Logger.log("INFO", TAG, "loadData", "MS(" + TimeUtils.formatTimestamp(lastTime) + ") Images found: " + images.size());
        }
    }

    /**
     * Video counterpart of loadImageData, with the same timestamp arithmetic and
     * reloadByPowerConnection rule.
     */
    private synchronized void loadVideoData(boolean reloadByPowerConnection) {

        boolean hasStoragePermission = PermissionManager.isStorageAllowed();
        boolean uploadEnabled = ((settings != null) && settings.isAutoUploadEnabled());

        if (!dataLoaded && uploadEnabled && hasStoragePermission) {
            pendingVideos.clear();
            pendingVideos.addAll(store.getEntriesByType("video"));

            // find latest files from last timestamp
            long lastTime = settings.getVideoTimestamp();
            lastTime++;

            List<FileEntry> videos = queryMediaStoreSince(getApplicationContext(),
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    true, lastTime);

            videoObserver.setLastProcessTimestamp(TimeUtils.toSeconds(System.currentTimeMillis()));
            videoObserver.processNewFiles(videos);

            if (reloadByPowerConnection) {
                dataLoaded = true;
            }
            Logger.log("INFO", TAG, "loadData", "DB Videos found: " + pendingVideos.size());
            Logger.log("INFO", TAG, "loadData", "MS(" + TimeUtils.formatTimestamp(lastTime) + ") Videos found: " + videos.size());
        }

    }

    /**
     * Every upload decision passes through here; false means there is no controller or its name is
     * empty.
     */
    private boolean isSettingsReady() {

        if (settingsDirty) {
            reset();
        }
        return syncSettingsAndDb();

    }

    /**
     * A different controller name rebuilds settings and store for that account. The same name with
     * a changed status only updates the base folder and keeps the open store.
     */
    private synchronized boolean syncSettingsAndDb() {

        if (uploadController == null || TextUtils.isEmpty(uploadController.getName())) {
            Logger.log("INFO", TAG, "updateSettingsAndDB", "false: " + (settings != null ? settings.getAccountName() : "null"));
            return false;
        }

        if (!uploadController.getName().equals(settings.getAccountName())) {
            initSettingsAndDb();
        } else if (!TextUtils.equals(uploadController.getStatus(), settings.getBaseFolder())) {
            settings.setBaseFolder(uploadController.getStatus());
        }

        settingsDirty = false;
        Logger.log("INFO", TAG, "updateSettingsAndDB", "true: " + settings.getAccountName());
        return true;
    }

    /**
     * Entries created here differ only in path and type; the other two constructor values are
     * fixed.
     */
    private RemoteTarget createUploadItem(String fileName, String remoteType) {
        return new RemoteTarget(fileName, remoteType, "au", "autoUpload");
    }

    /**
     * With no limit (-1) and ascending order, every row at or after the timestamp comes back
     * oldest first, so rows the observers append to knownFiles stay in date order.
     */
    private synchronized List<FileEntry> queryMediaStoreSince(Context context, Uri uri, boolean isVideo, long timestamp) {
        return queryMediaStore(context, uri, isVideo, timestamp, -1, "ASC");
    }


    /**
     * Reads rows with date_added >= timestamp, in seconds, in the given order. The Images column
     * constants are the shared media columns, so the same code reads the video table. Rows without
     * a file path are skipped. The bucket is the parent directory, or "/" when there is none. The
     * uploaded flag here records only whether the MIME type contains "image".
     */
    private synchronized List<FileEntry> queryMediaStore(Context context, Uri uri, boolean isVideo, long timestamp, int limit, String order) {

        Cursor cursor;
        List<FileEntry> entryList = new ArrayList<>();

        boolean hasStoragePermission = PermissionManager.isStorageAllowed();

        if (hasStoragePermission) {

            cursor = context.getContentResolver().query(
                    uri,
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " >= ?",
                    new String[]{String.valueOf(timestamp)},
                    MediaStore.Images.Media.DATE_ADDED + " " + order);

            if (cursor != null) {

                // The permission is read once before the loop, so the loop ends only when the rows
                // run out or the limit rule returns early.
                while (cursor.moveToNext() && hasStoragePermission) {

                    int filePathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int dateAddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                    int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

                    FileEntry fileEntry = new FileEntry();
                    fileEntry.setPath(cursor.getString(filePathColumn));
                    fileEntry.setDateAdded(cursor.getLong(dateAddedColumn));
                    boolean ignore = false;
                    if (fileEntry.getPath() != null) {
                        File file = new File(fileEntry.getPath());
                        File parentFile = file.getParentFile();
                        if (parentFile != null) {
                            fileEntry.setBucket(parentFile.toString());
                        } else {
                            fileEntry.setBucket("/");
                        }
                    } else {
                        ignore = true;
                    }
                    fileEntry.setSize(cursor.getLong(sizeColumn));
                    String mimeType = cursor.getString(mimeTypeColumn);
                    fileEntry.setUploaded(isImageMime(mimeType));

                    // stop once the limit is reached and the date added changes
                    if (limit > 0 && entryList.size() >= limit &&
                            entryList.get(entryList.size() - 1).getDateAdded() != fileEntry.getDateAdded()) {
                        // Example with limit 1 and descending dates 900, 900, 850: the second 900
                        // row is still added, and the 850 row triggers this return with two
                        // entries. The check compares against the last kept row, so skipped
                        // null-path rows do not count.
                        cursor.close();
                        return entryList;
                    }

                    if (!ignore) {
                        entryList.add(fileEntry);

                    }
                }
                cursor.close();
            }
        }

        return entryList;
    }

    /**
     * Refuses empty input, missing settings, and any path that starts with the base folder string.
     * The base-folder check comes before the all-folders check, so even all-folders never accepts
     * a file in the base folder. For example, base "/sdcard/Up" refuses "/sdcard/Up/a.jpg".
     */
    private boolean isPathAllowed(String folder) {

        if (TextUtils.isEmpty(folder) || settings == null) {
            return false;
        }

        if (settings.getBaseFolder() != null && folder.startsWith(settings.getBaseFolder())) {
            return false;
        }

        if (settings.isAllFolders()) {
            return true;
        }

        ArrayList<UploadItem> folders = settings.getAutoUploadFolders();
        if (folders != null) {
            for (UploadItem path : folders) {
                // The folder itself or anything below it matches, so a selected "/sdcard/DCIM"
                // does not match "/sdcard/DCIM2/a.jpg". The observers pass a bucket directory,
                // other callers a full file path, and the test works for both.
                if (path != null && path.isSelected() && (folder.equals(path.getPath())
                        || folder.startsWith(path.getPath().endsWith(File.separator)
                        ? path.getPath() : path.getPath() + File.separator))) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Lists the target in the matching queued list at most once, by equals, but passes it to the
     * controller's addItem even when it was already listed. Types other than image and video are
     * passed on without being listed. Without a controller or storage permission nothing happens.
     */
    private synchronized void startUpload(RemoteTarget remoteTarget) {

        boolean hasStoragePermission = PermissionManager.isStorageAllowed();

        if (uploadController != null && hasStoragePermission) {
            if (remoteTarget.getRemoteType().equals("image")) {
                if (!queuedImages.contains(remoteTarget)) {
                    queuedImages.add(remoteTarget);
                }
                Logger.log("INFO", TAG, "uploadFile", "Image: " + remoteTarget.getRemoteName());
            } else if (remoteTarget.getRemoteType().equals("video")) {
                if (!queuedVideos.contains(remoteTarget)) {
                    queuedVideos.add(remoteTarget);
                }
                Logger.log("INFO", TAG, "uploadFile", "Video: " + remoteTarget.getRemoteName());
            }
            uploadController.addItem(remoteTarget);
        }
    }

    /**
     * Exceptions from finishUpload are logged rather than thrown back to the calling controller.
     */
    public void onUploadFinished(String aFilePath, String serverId) {
        try {
            finishUpload(aFilePath, serverId, "uploadFinished");
        } catch (Exception ex) {
            Logger.log("ERROR", TAG, "AUS uploadFinished error ", ex);
        }
    }

    public synchronized void onUploadCanceled(String aFilePath, String serverId) {
        try {
            finishUpload(aFilePath, serverId, "uploadCanceled");
        } catch (Exception ex) {
            Logger.log("ERROR", TAG, "AUS uploadCanceled error ", ex);
        }

    }

    /**
     * Ignored unless serverId names the current account, so callbacks for another account leave
     * this state alone. Otherwise the database record is deleted, every matching pending entry is
     * removed, and the first matching queued entry of the right type is removed.
     */
    private void finishUpload(String aFilePath, String serverId, String actionName) {
        if (settings.getAccountName().equals(serverId)) {
            Logger.log("INFO", TAG, actionName, "Path: " + aFilePath);
            deleteUploadRecord(aFilePath);
            // Like its database record, the entry leaves the pending lists, so later passes do
            // not hand it to the controller again.
            RemoteTarget pending;
            synchronized (pendingImages) {
                while ((pending = findUploadItem(aFilePath, pendingImages)) != null) {
                    pendingImages.remove(pending);
                }
            }
            synchronized (pendingVideos) {
                while ((pending = findUploadItem(aFilePath, pendingVideos)) != null) {
                    pendingVideos.remove(pending);
                }
            }
            if (queuedImages.size() > 0) {
                RemoteTarget target = findUploadItem(aFilePath, queuedImages);
                if (target != null && target.getRemoteType().equals("image")) {
                    queuedImages.remove(target);
                    Logger.log("INFO", TAG, actionName, "Image: " + aFilePath);
                }
            }
            if (queuedVideos.size() > 0) {
                RemoteTarget target = findUploadItem(aFilePath, queuedVideos);
                if (target != null && target.getRemoteType().equals("video")) {
                    queuedVideos.remove(target);
                    Logger.log("INFO", TAG, actionName, "Video: " + aFilePath);
                }
            }
        }
    }

    /**
     * Passes the pending images to the controller's addItems, then clears the image lists and
     * records. Images are reloaded from the saved timestamp only if neither type has pending
     * entries left, and that reload also sets dataLoaded. For example, with two videos pending,
     * images are cleared but not reloaded.
     */
    private synchronized void reloadPhotoData() {
        dataLoading = true;
        stopAllPhotoUploads();
        if (hasNoPendingFiles()) {
            dataLoaded = false;
            loadImageData(true);
        }
        dataLoading = false;
    }

    private synchronized void reloadVideoData() {
        dataLoading = true;
        stopAllVideoUploads();
        if (hasNoPendingFiles()) {
            dataLoaded = false;
            loadVideoData(true);
        }
        dataLoading = false;
    }


    /**
     * Empties all four lists and the whole database, then calls start() on the controller if one
     * is set. It leaves dataLoaded unchanged, so callers that want a reload clear that flag
     * themselves.
     */
    private void stopAllUploads() {

        Logger.log("INFO", TAG, "stopAllUploads", "cleaning files list");
        pendingImages.clear();
        pendingVideos.clear();
        queuedImages.clear();
        queuedVideos.clear();

        Logger.log("INFO", TAG, "stopAllUploads", "deleteAllAutoUploadFiles");
        store.clearAll();
        if (uploadController != null) {
            uploadController.start();
        }
    }

    /**
     * A copy of the pending images goes to addItems, so the clear that follows does not empty the
     * list the controller received.
     */
    private void stopAllPhotoUploads() {

        Logger.log("INFO", TAG, "stopAllPhotoUploads", "cleaning files list");
        if (uploadController != null) {
            uploadController.addItems(new Vector<RemoteTarget>(pendingImages));
        }
        pendingImages.clear();
        queuedImages.clear();

        Logger.log("INFO", TAG, "stopAllPhotoUploads", "deleteAllPhotoAutoUploadFiles");
        store.clearImages();
    }

    private void stopAllVideoUploads() {

        Logger.log("INFO", TAG, "stopAllVideosUploads", "cleaning files list");
        if (uploadController != null) {
            uploadController.addItems(new Vector<RemoteTarget>(pendingVideos));
        }
        pendingVideos.clear();
        queuedVideos.clear();

        Logger.log("INFO", TAG, "stopAllVideosUploads", "deleteAllVideoAutoUploadFiles");
        store.clearVideos();
    }

    /**
     * Clears the same lists and records as stopAllUploads, but is synchronized and does not call
     * the controller.
     */
    private synchronized void clearAllUploads() {
        Logger.log("INFO", TAG, "clearAllUploads", "clearing all files list");
        pendingImages.clear();
        pendingVideos.clear();
        queuedImages.clear();
        queuedVideos.clear();

        Logger.log("INFO", TAG, "clearAllUploads", "clear by deleteAllAutoUploadFiles");
        store.clearAll();
    }


    /**
     * Removes only entries whose file path is outside the allowed folders. Pending entries are
     * checked first, and queued ones join the same removal sets unless already present, so each
     * record is deleted once. If nothing is left queued or pending, the controller's start() is
     * called; otherwise the removed entries go to addItems. All data is then reloaded and a
     * reupload scheduled.
     */
    private synchronized void stopUploadsOutsideBuckets() {

        Logger.log("INFO", TAG, "stopAllUploadsNotInSettingsBuckets ", "cleaning only files not in active buckets");

        Vector<RemoteTarget> toRemoveImages = new Vector<>();
        Vector<RemoteTarget> toRemoveVideos = new Vector<>();

        for (RemoteTarget remoteTarget : pendingImages) {
            if (!isPathAllowed(remoteTarget.getRemoteName())) {
                toRemoveImages.add(remoteTarget);
            }
        }
        for (RemoteTarget remoteTarget : pendingVideos) {
            if (!isPathAllowed(remoteTarget.getRemoteName())) {
                toRemoveVideos.add(remoteTarget);
            }
        }

        pendingImages.removeAll(toRemoveImages);
        pendingVideos.removeAll(toRemoveVideos);

        for (RemoteTarget remoteTarget : queuedImages) {
            if (!isPathAllowed(remoteTarget.getRemoteName()) && !toRemoveImages.contains(remoteTarget)) {
                toRemoveImages.add(remoteTarget);
            }
        }
        for (RemoteTarget remoteTarget : queuedVideos) {
            if (!isPathAllowed(remoteTarget.getRemoteName()) && !toRemoveVideos.contains(remoteTarget)) {
                toRemoveVideos.add(remoteTarget);
            }
        }

        queuedImages.removeAll(toRemoveImages);
        queuedVideos.removeAll(toRemoveVideos);

        Logger.log("INFO", TAG, "stopAllUploadsNotInSettingsBuckets", "deleteAllAutoUploadFiles that are not in active Buckets path");

        Vector<RemoteTarget> pendingEntriesToDelete = new Vector<>();
        pendingEntriesToDelete.addAll(toRemoveImages);
        pendingEntriesToDelete.addAll(toRemoveVideos);

        for (RemoteTarget entryToDelete : pendingEntriesToDelete) {
            store.removeEntry(entryToDelete);
        }

        if (uploadController != null) {
            // only if queue is also empty
            if (hasNoQueuedFiles() && hasNoPendingFiles()) {
                uploadController.start();
            } else {
                uploadController.addItems(pendingEntriesToDelete);
            }
        }

        dataLoaded = false;
        loadDataIfNeeded();
        scheduleReuploadTimer();
    }


    /**
     * Runs only while data is not loaded, clearing everything and reloading on a minimum-priority
     * thread.
     */
    public void resetUploads() {
        if (!dataLoaded) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {

                    Logger.log("INFO", TAG, "uploadsStopped", "loadData");
                    dataLoading = true;

                    clearAllUploads();

                    dataLoaded = false;
                    loadDataIfNeeded();

                    dataLoading = false;
                    Logger.log("INFO", TAG, "uploadsStopped", "completed");
                }
            });
            // set priority
            th.setPriority(1);
            th.start();
        }
    }

    /**
     * Linear search by exact path that returns the first match or null; finishUpload calls it
     * repeatedly to remove duplicates.
     */
    private RemoteTarget findUploadItem(String path, List<RemoteTarget> items) {
        for (RemoteTarget target : items) {
            if (target.getRemoteName().equals(path)) {
                return target;
            }
        }
        return null;
    }

    /**
     * Without storage permission every file counts as missing, and startUploadingQueuedFiles then
     * cancels it.
     */
    private boolean fileExists(String path) {
        boolean hasPermission = PermissionManager.isStorageAllowed();
        return hasPermission ? new File(path).exists() : false;
    }

    /**
     * A null or empty MIME type counts as not an image.
     */
    private boolean isImageMime(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.contains("image");
    }

    /**
     * Each step checks interruption, settingsDirty and isSettingsReady first, so losing the
     * controller or an account change stops the walk. Allowed files that exist are started;
     * missing ones are canceled. The controller is kicked only when the last entry is started:
     * with A started, B started and C rejected, no kick follows.
     */
    private void startUploadingQueuedFiles(Vector<RemoteTarget> queuedEntries, boolean isVideo) {

        boolean canStartUploads = true;

        if (queuedEntries != null && queuedEntries.size() > 0) {
            if (isVideo) {
                canStartUploads = settings.canStartVideoUpload(getApplicationContext(), false);
            } else {
                canStartUploads = settings.canStartPhotoUpload(getApplicationContext(), false);
            }

            if (!canStartUploads) {
                return;
            }

            // queuedEntries is the copy made in uploadQueuedFiles, so iterator.remove() leaves
            // pendingImages and pendingVideos unchanged; finishUpload removes an entry from them.
            // Started and missing files are removed from the copy, rejected ones stay.
            // Thread.interrupted() clears the flag as it reads it.
            for (Iterator<RemoteTarget> iterator = queuedEntries.iterator(); iterator.hasNext(); ) {
                if (Thread.interrupted()) {
                    return;
                }

                if (settingsDirty) {
                    Logger.log("INFO", TAG, "startUploadingQueuedFiles", "Upload controller destroyed, cleaning files!");
                    queuedEntries.clear();
                    return;
                }

                if (!isSettingsReady()) {
                    return;
                }

                RemoteTarget remoteTarget = iterator.next();

                if (remoteTarget.getRemotePath().equals("autoUpload") && isPathAllowed(remoteTarget.getRemoteName())) {

                    boolean fileExists = fileExists(remoteTarget.getRemoteName());
                    if (fileExists) {
                        Logger.log("INFO", TAG, "startUploadingQueuedFiles", "Starting upload for: " + remoteTarget.getRemoteName());
                        startUpload(createUploadItem(remoteTarget.getRemoteName(),
                                remoteTarget.getRemoteType()));
                        if (!iterator.hasNext()) {
                            kickUploadController();
                        }
                    } else {
                        Logger.log("INFO", TAG, "startUploadingQueuedFiles", "File is missing: " + remoteTarget.getRemoteName());
                        onUploadCanceled(remoteTarget.getRemoteName(), settings.getAccountName());
                    }

                    iterator.remove();
                } else {
                    Logger.log("INFO", TAG, "startUploadingQueuedFiles", "file rejected = " + remoteTarget.getRemoteName());
                }
            }
        }
    }

    /**
     * Calls stop() on the controller once after a batch of items has been added to it.
     */
    private synchronized void kickUploadController() {
        boolean hasStoragePermission = PermissionManager.isStorageAllowed();
        if (uploadController != null && hasStoragePermission) {
            uploadController.stop();
        }
    }

    @Override
    public void notifyProgress(int requestedRef, boolean connected) {

        if (connected) {

            Logger.log("INFO", TAG, "onConnectivityChange", String.valueOf(connected));
            // remove all from queue and db
            if (requestedRef == 1) {
                stopAllUploads();
            }

            // try to reupload because we have connection now
            if (hasNoPendingFiles()) {
                dataLoaded = false;
                loadDataIfNeeded();
            }

            scheduleReuploadTimer();

        } else {
            Logger.log("INFO", TAG, "onConnectivityChange", String.valueOf(connected));
        }

    }

    @Override
    public void setRunning(boolean connected) {

        if (connected) {

            Logger.log("INFO", TAG, "onInternetAvailable", String.valueOf(connected));

            // try to reupload because we have connection now
            if (hasNoPendingFiles()) {
                dataLoaded = false;
                loadDataIfNeeded();
            }

            scheduleReuploadTimer();

        } else {
            Logger.log("INFO", TAG, "onInternetAvailable", String.valueOf(connected));
        }

    }

    @Override
    public void setWifiOnly(boolean onlyOnWifi) {

        if ((workerThread != null) && !workerThread.isInterrupted()) {
            workerThread.interrupt();
        }
        workerThread = new Thread() {
            @Override
            public void run() {

                if (onlyOnWifi || !settings.isRequireCharging()) {

                    if (hasNoPendingFiles()) {
                        dataLoaded = false;
                        loadDataIfNeeded();
                    }
                    scheduleReuploadTimer();

                } else {
                    stopAllUploads();
                }

            }
        };
        workerThread.setPriority(1);
        workerThread.start();
    }

    @Override
    public void startUpload() {
        stopAllUploads();
    }

    @Override
    public void cancel() {

        if (hasNoPendingFiles()) {
            dataLoaded = false;
            loadDataIfNeeded();
        }
        scheduleReuploadTimer();

    }

    @Override
    public void setPaused(boolean paused) {

        boolean roamingAllowed = paused && (settings != null && settings.isAllowRoaming());

        if (paused && !roamingAllowed) {
            stopAllUploads();
            dataLoaded = false;
            loadDataIfNeeded();
            scheduleReuploadTimer();
        } else {
            if (hasNoPendingFiles()) {
                dataLoaded = false;
                loadDataIfNeeded();
            }
            scheduleReuploadTimer();
        }
    }

    @Override
    public void onUploadStateChanged(Permission permission, boolean oldValue, boolean newValue) {

        if (permission == Permission.STORAGE) {

            if ((oldValue != newValue) && !newValue) {
                stopAllUploads();
            } else if ((oldValue != newValue) && newValue) {
                boolean hasStoragePermission = PermissionManager.isStorageAllowed();
                boolean uploadEnabled = ((settings != null) && settings.isAutoUploadEnabled());

                if (uploadEnabled && hasStoragePermission) {
                    stopAllAndReuploadAll();
                }
            }

        }
    }

    /**
     * Lets components bound in the same process reach this service instance directly.
     */
    public class LocalBinder extends Binder {
        public AutoUploadService getService() {
            return AutoUploadService.this;
        }
    }

    private void reset() {
    }

    /**
     * One MediaStore row: path, date_added in seconds, size, parent-directory bucket, and the flag
     * queryMediaStore fills from the MIME check.
     */
    private class FileEntry {

        private String path;
        private long dateAdded;
        private boolean uploaded;
        private String bucket;
        private long size;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getDateAdded() {
            return dateAdded;
        }

        public void setDateAdded(long dateAdded) {
            this.dateAdded = dateAdded;
        }

        public void setUploaded(boolean uploaded) {
            this.uploaded = uploaded;
        }

        public boolean isUploaded() {
            return uploaded;
        }

        public String getBucket() {
            return bucket;
        }

        public void setBucket(String bucket) {
            this.bucket = bucket;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        /**
         * Two rows match when path, date and size all agree; the observers' removeAll depends on
         * this to drop rows already known. Paths in the returned lists are never null, because
         * queryMediaStore skips such rows.
         */
        @Override
        public boolean equals(Object object)
        {
            if (object instanceof FileEntry) {
                FileEntry that = (FileEntry) object;
                return this.path.equals(that.getPath()) &&
                        this.dateAdded == that.getDateAdded() &&
                        this.size == that.getSize();
            }

            return super.equals(object);
        }
    }

    /**
     * Debounces change notifications for the video table and queues new, allowed videos that pass
     * the size check. knownFiles holds the rows already settled, and the date of its last element
     * is where the next query starts.
     */
    private class VideoObserver extends ContentObserver {

        private List<FileEntry> knownFiles;
        /**
         * lastProcessTimestamp only increases and is saved as the video timestamp; lastEntryDate
         * is recomputed on each pass.
         */
        private long lastProcessTimestamp;
        private long lastEntryDate;

        public VideoObserver() {
            // With no Handler, onChange runs on the thread that delivers the notification.
            super(null);
            knownFiles =  new ArrayList<>();
        }

        /**
         * Replaces the known rows rather than merging with them.
         */
        public void setKnownFiles(List<FileEntry> uploadedFiles) {
            this.knownFiles.clear();
            this.knownFiles.addAll(uploadedFiles);
            for (FileEntry fl : uploadedFiles) {
                Logger.log("INFO", TAG, "setUniqueFiles", fl.getPath() + " " + fl.getDateAdded());
            }

        }

        public void setLastProcessTimestamp(long timestamp) {
            Logger.log("INFO", TAG, "setLastProcessTimestamp", "Last:" + TimeUtils.formatTimestamp(lastProcessTimestamp) + " New: " + TimeUtils.formatTimestamp(timestamp));
            if (timestamp > lastProcessTimestamp) {
                lastProcessTimestamp = timestamp;
                Logger.log("INFO", TAG, "saveData", "Saving Videos last process timestamp: " + TimeUtils.formatTimestamp(lastProcessTimestamp));
                settings.setVideoTimestamp(lastProcessTimestamp);
            }
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            Logger.log("INFO", TAG, "onChange", "VideoObserver selfChange: " + selfChange);

            // Resyncs settings with the controller, so an account change switches settings and
            // store, then restarts the 10 s debounce.
            syncSettingsAndDb();
            scheduleProcessing();
        }

        /**
         * Each notification cancels the pending pass, so a burst of changes yields one pass 10 s
         * after the last. No new pass is scheduled while the enabled timer is pending, auto upload
         * is off or storage is denied, though the old one is still canceled.
         */
        private void scheduleProcessing() {
            if (videoTimer != null) {
                Logger.log("INFO", TAG, "processChange", "Canceling videos upload timer.");
                videoTimer.cancel();
            }

            final long DELAY = 10 * 1000;
            boolean hasStoragePermission = PermissionManager.isStorageAllowed();
            boolean uploadEnabled = (settings != null && settings.isAutoUploadEnabled());

            if (!isUploadEnabledTimerRunning() && uploadEnabled && hasStoragePermission) {
                videoTimer = new Timer();
                videoTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        // Querying with >= from the last known date re-reads rows in that same
                        // second, and removeAll then drops the ones already known. Example: with
                        // the last known row at 900, rows at 900 (known), 900 (new) and 905 leave
                        // the last two.
                        lastEntryDate = knownFiles.size() == 0 ? 0 : knownFiles.get(knownFiles.size() - 1).getDateAdded();
                        // save current timestamp for videos
                        setLastProcessTimestamp(TimeUtils.toSeconds(System.currentTimeMillis()));

                        List<FileEntry> newFiles = queryMediaStoreSince(getApplicationContext(),
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                true,
                                lastEntryDate);

                        //get difference of knownFiles and newFiles
                        newFiles.removeAll(knownFiles);

                        Logger.log("INFO", TAG, "processChange", "Uploaded files list!!!");
                        for (FileEntry fl : knownFiles) {
                            Logger.log("INFO", TAG, "processChange", fl.getPath() + " " + fl.getDateAdded());
                        }

                        Logger.log("INFO", TAG, "processChange", "New files list!!!");
                        for (FileEntry fl : newFiles) {
                            Logger.log("INFO", TAG, "processChange", fl.getPath() + " " +fl.getDateAdded());
                        }

                        boolean shouldKickController = false;
                        // Only rows for which uploadIfEligible returns true join knownFiles. Rows
                        // that return false, because they are too large, already queued or
                        // image-typed, are examined again on the next pass.
                        for (FileEntry fl : newFiles) {
                            if (uploadIfEligible(fl)) {
                                knownFiles.add(fl);
                                shouldKickController = true;
                            }
                        }

                        if (shouldKickController) {
                            kickUploadController();
                        }
                        videoTimer = null;
                    }
                }, DELAY);
            }

        }

        /**
         * Returns true when the row is settled: filtered out, stored to wait, or queued and
         * started. A true result also makes the caller kick the controller. Only rows whose MIME
         * type lacks "image" get past the first test.
         */
        public boolean uploadIfEligible(FileEntry fl) {

            boolean hasStoragePermission = PermissionManager.isStorageAllowed();
            boolean uploadEnabled = (settings != null && settings.isAutoUploadEnabled());

            if (!fl.isUploaded() && uploadEnabled && hasStoragePermission) {

                if (bypassFilters || !settings.canUploadVideos() || !isPathAllowed(fl.getBucket())) {
                    Logger.log("INFO", TAG, "processChange", "VideoObserver rejected = " + fl.getPath() + " " + fl.getDateAdded());
                    return true;
                }

                // The limit comes from TimeUtils for the current mobile-connection state; a row
                // that fails the check returns false.
                if (TimeUtils.isSizeBelow(fl.getSize(), TimeUtils.unlimitedSize(networkMonitor.isMobileConnected()))) {

                    RemoteTarget target = createUploadItem(fl.getPath(), "video");

                    // When uploads cannot start now or no named controller is set, the video is
                    // stored in the database and pending list for a later uploadQueuedFiles pass.
                    if (!settings.canStartVideoUpload(getApplicationContext(), false) || !isSettingsReady()) {
                        queueVideo(target);
                        Logger.log("INFO", TAG, "processChange", "VideoObserver stored video path = " + fl.getPath() + " " + fl.getDateAdded());
                        return true;
                    }

                    if (queuedVideos.contains(target)) {
                        return false;
                    }

                    queueVideo(target);
                    startUpload(target);
                    Logger.log("INFO", TAG, "processChange", "VideoObserver uploading video path = " + fl.getPath());

                    return true;

                } else {
                    Logger.log("INFO", TAG, "processChange", "VideoObserver rejected (too large) = " + fl.getPath() + " " + fl.getDateAdded());
                }
            }
            return false;
        }

        /**
         * Called by loadVideoData on rows found since the saved timestamp, and unlike
         * uploadIfEligible it never starts uploads. Each allowed non-image row that passes the
         * size check ends up in the database and pendingVideos unless it is already queued.
         * canUpload is computed once per call, and uploadQueuedFiles starts the entries later.
         */
        public void processNewFiles(List<FileEntry> files) {

            boolean canUpload = false;
            if (!bypassFilters && settings.canUploadVideos()) {

                if (settings.canStartVideoUpload(getApplicationContext(), false)) {
                    canUpload = true;
                }
            }

            boolean mobileConnected = networkMonitor.isMobileConnected();

            for (FileEntry fl : files) {
                if (!fl.isUploaded() && isPathAllowed(fl.getBucket())) {

                    if (!TimeUtils.isSizeBelow(fl.getSize(), TimeUtils.unlimitedSize(mobileConnected))) {
                        Logger.log("INFO", TAG, "processChange", "VideoObserver rejected (too large) = " + fl.getPath() + " " + fl.getDateAdded());
                        continue;
                    }

                    RemoteTarget target = createUploadItem(fl.getPath(), "video");
                    if (!canUpload || !isSettingsReady()) {
                        queueVideo(target);
                        Logger.log("INFO", TAG, "processChange", "VideoObserver stored video path, config nor ready for upload yet = " + fl.getPath() + " "+fl.getDateAdded());
                        continue;
                    }

                    if (queuedVideos.contains(target)) {
                        continue;
                    }

                    queueVideo(target);
                    Logger.log("INFO", TAG, "processChange", "VideoObserver stored video path and ready for upload = " + fl.getPath());

                } else {
                    Logger.log("INFO", TAG, "processChange", "VideoObserver rejected = " + fl.getPath() + " " + fl.getDateAdded());
                }
            }

        }
    }


    /**
     * Uses the same debounce and known-rows scheme as VideoObserver, but for the image table, with
     * no size check, and only for rows whose MIME type contains "image".
     */
    private class ImageObserver extends ContentObserver {

        private List<FileEntry> knownFiles;
        private long lastProcessTimestamp;
        private long lastEntryDate;

        public ImageObserver() {
            super(null);
            knownFiles =  new ArrayList<>();
        }

        public void setKnownFiles(List<FileEntry> uploadedFiles) {
            this.knownFiles.clear();
            this.knownFiles.addAll(uploadedFiles);
            for (FileEntry fl : uploadedFiles) {
                Logger.log("INFO", TAG, "setUniqueFiles", fl.getPath() + " " + TimeUtils.formatTimestamp(fl.getDateAdded()));
            }
        }

        public void setLastProcessTimestamp(long timestamp) {
            Logger.log("INFO", TAG, "setLastProcessTimestamp", "Last:" + TimeUtils.formatTimestamp(lastProcessTimestamp) + " New: " + TimeUtils.formatTimestamp(timestamp));
            if (timestamp > lastProcessTimestamp) {
                lastProcessTimestamp = timestamp;
                Logger.log("INFO", TAG, "saveData", "Saving Images last process timestamp: " + TimeUtils.formatTimestamp(lastProcessTimestamp));
                settings.setImageTimestamp(lastProcessTimestamp);
            }
        }

        @Override
        public void onChange(boolean selfChange) {

            super.onChange(selfChange);

            Logger.log("INFO", TAG, "onChange", "ImageObserver selfChange: " + selfChange);

            syncSettingsAndDb();

            scheduleProcessing();
        }

        private synchronized void scheduleProcessing() {

            if (imageTimer != null) {
                Logger.log("INFO", TAG, "processChange", "Canceling images upload timer.");
                imageTimer.cancel();
            }

            final long DELAY = 10 * 1000;
            boolean hasStoragePermission = PermissionManager.isStorageAllowed();
            boolean uploadEnabled = (settings != null && settings.isAutoUploadEnabled());

            if (!isUploadEnabledTimerRunning() && uploadEnabled && hasStoragePermission) {
                imageTimer = new Timer();
                imageTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        lastEntryDate = knownFiles.size() == 0 ? 0 : knownFiles.get(knownFiles.size() - 1).getDateAdded();
                        // save current timestamp for images
                        setLastProcessTimestamp(TimeUtils.toSeconds(System.currentTimeMillis()));

                        List<FileEntry> newFiles = queryMediaStoreSince(getApplicationContext(),
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                false,
                                lastEntryDate);

                        //get difference of knownFiles and newFiles
                        newFiles.removeAll(knownFiles);

                        Logger.log("INFO", TAG, "processChange", "Uploaded files list!!!");
                        for (FileEntry fl : knownFiles) {
                            Logger.log("INFO", TAG, "processChange", fl.getPath() + " " + fl.getDateAdded());
                        }

                        Logger.log("INFO", TAG, "processChange", "New files list!!!");
                        for (FileEntry fl : newFiles) {
                            Logger.log("INFO", TAG, "processChange", fl.getPath() + " " + fl.getDateAdded());
                        }

                        boolean shouldKickController = false;
                        for (FileEntry fl : newFiles) {
                            if (uploadIfEligible(fl)) {
                                knownFiles.add(fl);
                                shouldKickController = true;
                            }
                        }

                        if (shouldKickController) {
                            kickUploadController();
                        }
                        imageTimer = null;
                    }
                }, DELAY);
            }
        }

        public boolean uploadIfEligible(FileEntry fl) {

            boolean hasStoragePermission = PermissionManager.isStorageAllowed();
            boolean uploadEnabled = (settings != null && settings.isAutoUploadEnabled());

            if (fl.isUploaded() && uploadEnabled && hasStoragePermission) {

                if (bypassFilters || !settings.canUploadPhotos() || !isPathAllowed(fl.getBucket())) {
                    Logger.log("INFO", TAG, "processChange", "ImageObserver rejected = " + fl.getPath() + " " + fl.getDateAdded());
                    return true;
                }

                RemoteTarget target = createUploadItem(fl.getPath(), "image");
                if (!settings.canStartPhotoUpload(getApplicationContext(), false) || !isSettingsReady()) {
                    queueNewImage(target);
                    Logger.log("INFO", TAG, "processChange", "ImageObserver stored image path = " + fl.getPath() + " " + fl.getDateAdded());
                    return true;
                }

                if (queuedImages.contains(target)) {
                    return false;
                }

                // Recorded in the database only; startUpload then lists it in queuedImages, so it
                // is not also pending.
                queueImage(target, true);
                startUpload(target);
                Logger.log("INFO", TAG, "processChange", "ImageObserver uploading image path = " + fl.getPath());

                return true;
            }
            return false;
        }

        /**
         * Like VideoObserver.processNewFiles, this never starts uploads and puts every accepted
         * image into the database and pendingImages. Here canUpload depends only on bypassFilters
         * and canStartPhotoUpload, with no canUploadPhotos check.
         */
        public void processNewFiles(List<FileEntry> files) {

            boolean canUpload = false;
            if (!bypassFilters && settings.canStartPhotoUpload(getApplicationContext(), false)) {
                canUpload = true;
            }

            for (FileEntry fl : files) {
                if (fl.isUploaded() && isPathAllowed(fl.getBucket())) {

                    RemoteTarget target = createUploadItem(fl.getPath(), "image");
                    if (!canUpload || !isSettingsReady() || queuedImages == null) {
                        queueNewImage(target);
                        Logger.log("INFO", TAG, "processChange", "ImageObserver stored image path, config nor ready for upload yet = " + fl.getPath() + " "+fl.getDateAdded());
                        continue;
                    }

                    if (queuedImages.contains(target)) {
                        continue;
                    }

                    queueImage(target,false);
                    Logger.log("INFO", TAG, "processChange", "ImageObserver uploading image path and ready for upload = " + fl.getPath());

                } else {
                    Logger.log("INFO", TAG, "processChange", "ImageObserver rejected = " + fl.getPath() + " " + fl.getDateAdded());
                }
            }
        }
    }

}
