/*
 * Keeps one account's auto-upload settings in a PreferenceStore and turns setting changes into
 * action-coded requests to AutoUploadService. The constructor writes first-run defaults through
 * initialize(). After that, the initialized flag lets each notifying setter bind the service with
 * an Intent whose "extra_action" extra carries the change's code. Start and stop requests can also
 * be deferred in pendingAction by setUploadMode or setAutoUploadFolders, and applyPendingAction
 * sends them later. canStartPhotoUpload and canStartVideoUpload combine the stored preferences
 * with NetworkMonitor's battery, network, roaming and charging state to decide whether an upload
 * may begin. updateMediaStoreDirectories merges the MediaStore's media folders into the stored
 * folder list.
 */
package com.selnobex.autoupload.permission;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.selnobex.autoupload.util.Logger;
import com.selnobex.autoupload.util.SerializationHelper;
import com.selnobex.autoupload.util.UploadItem;
import com.selnobex.autoupload.network.NetworkMonitor;
import com.selnobex.autoupload.service.AutoUploadJobService;
import com.selnobex.autoupload.service.AutoUploadService;
import com.selnobex.autoupload.service.UploadServiceConnection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class AutoUploadSettings {
    /**
     * Tag passed to every Logger.log call in this class.
     */
    private static final String logTag = "d";

    private final Context context;
    private final String accountName;
    /**
     * Not final, because setBaseFolder may replace it. updateMediaStoreDirectories reads it on
     * each call to skip folders under it, and a null value turns that skip off.
     */
    private String baseFolder;

    private final PreferenceStore prefs;
    /**
     * False until initialize() finishes. While it is false, the notify methods, triggerSync and
     * requestStart/StopUpload do nothing, and applyPendingAction sends nothing.
     */
    private boolean initialized;

    /**
     * Deferred request: 0 for none, otherwise 60004 or 60005. setUploadMode and saveFolders set
     * it, and applyPendingAction consumes it and resets it to 0.
     */
    private int pendingAction;
    /**
     * Assigned only by setAutoUploadEnabled on API 26 and later, so it stays null otherwise.
     */
    private JobScheduler jobScheduler;

    /**
     * Obtained once here and queried by the canStart checks for battery, connectivity and roaming.
     * Charging is read through a monitor fetched from the caller's context instead.
     */
    private final NetworkMonitor networkMonitor;

    /**
     * initialize() runs last, after prefs and networkMonitor exist, so the first-run defaults it
     * writes send no service requests.
     */
    public AutoUploadSettings(Context context, String accountName, String baseFolder) {
        this.context = context;
        this.accountName = accountName;
        this.baseFolder = baseFolder;

        // One preferences file per account name keeps each account's settings apart. It must exist
        // before initialize(), which reads and writes through it.
        this.prefs = new PreferenceStore(context, accountName);

        this.networkMonitor = NetworkMonitor.getInstance(context, true);
        initialize();
    }

    /**
     * Sends the deferred start or stop only if the object is initialized and auto upload is
     * enabled. pendingAction is cleared in every case, so a request found while upload is disabled
     * is dropped, not kept. Example: saveFolders sets 60005, then with upload enabled this binds
     * the service with action 60005.
     */
    public synchronized void applyPendingAction() {
        if (initialized && isAutoUploadEnabled()) {
            // 60004: start upload, 60005: stop upload
            switch (pendingAction) {
            case 60004:
                requestStartUpload();
                break;
            case 60005:
                requestStopUpload();
                break;
            }
        }
        pendingAction = 0;
    }

    /**
     * Writes defaults only when the stored AutoUploadFirstRun flag is false or absent, then sets
     * it to true so later instances for the same account keep the user's values. initialized is
     * still false while these setters run, so their notify calls send nothing.
     * setAutoUploadEnabled(false) still schedules the content job on API 26+.
     */
    public synchronized void initialize() {
        if (!isFirstRun()) {
            setFirstRun(true);
            setAutoUploadEnabled(false);
            setUploadPhotos(true);
            setUploadVideos(true);
            setPhotosWhen(0);
            setVideosWhen(0);
            setRequireCharging(false);
            setAllowRoaming(false);
            setAllFolders(true);
            pendingAction = 0;
        }
        // Set even when the defaults were skipped, so service requests are enabled from here on.
        initialized = true;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean canUploadPhotos() {
        boolean result = isUploadPhotos();
        Logger.log("INFO", logTag, "canUploadPhotos", "" + result);
        return result;
    }

    /**
     * Returns false at once on low battery or missing connectivity, then accepts the first
     * matching route. Wi-Fi qualifies for any photosWhen value; mobile data qualifies only when
     * photosWhen is 1 and, while roaming, only if roaming is allowed. Any route under
     * requireCharging also needs charging. Example: mobile, not roaming, photosWhen 0 gives false;
     * photosWhen 1 with charging not required gives true.
     */
    public boolean canStartPhotoUpload(Context context, boolean requireInternet) {
        boolean shouldUpload = isAutoUploadEnabled() && isUploadPhotos();
        boolean requireCharging = isRequireCharging();
        boolean allowRoaming = isAllowRoaming();
        int photoUploadAllowed = getPhotosWhen();

        // With requireInternet true, this test reduces to !isOnlineWithInternet(); with false, it
        // reduces to !isNetworkAvailable(). Example: requireInternet false, with a network
        // available but no internet, passes this check.
        if (networkMonitor.isLowBattery() ||
                ((!networkMonitor.isNetworkAvailable() || requireInternet) &&
                        (!networkMonitor.isOnlineWithInternet() || !requireInternet))) {
            Logger.log("INFO", logTag, "canStartPhotoUpload", "NO!");
            return false;
        }

        // wifi only, do not need charging
        else if (shouldUpload && networkMonitor.isWifiConnected() && !requireCharging) {
            Logger.log("INFO", logTag, "canStartPhotoUpload", "Photos Wifi NotCharging");
            return true;
        }
        // wifi only, need charging
        else if (shouldUpload && networkMonitor.isWifiConnected() && requireCharging &&
                (NetworkMonitor.getInstance(context, true).isCharging())) {
            Logger.log("INFO", logTag, "canStartPhotoUpload", "Photos Wifi Charging");
            return true;
        }
        // mobile data without roaming, do not need charging
        else if (shouldUpload && networkMonitor.isMobileConnected() &&
                photoUploadAllowed == 1 &&
                !networkMonitor.isRoaming() && !requireCharging) {
            Logger.log("INFO", logTag, "canStartPhotoUpload", "Photos Mobile NotRoaming NotCharging");
            return true;
        }
        // mobile data without roaming, need charging
        else if (shouldUpload && networkMonitor.isMobileConnected() &&
                photoUploadAllowed == 1 &&
                !networkMonitor.isRoaming() && requireCharging &&
                (NetworkMonitor.getInstance(context, true).isCharging())) {
            Logger.log("INFO", logTag, "canStartPhotoUpload", "Photos Mobile NotRoaming Charging");
            return true;
        }
        // mobile data with roaming, do not need charging
        else if (shouldUpload && networkMonitor.isMobileConnected() &&
                photoUploadAllowed == 1 &&
                networkMonitor.isRoaming() && allowRoaming && !requireCharging) {
            Logger.log("INFO", logTag, "canStartPhotoUpload", "Photos Mobile Roaming NotCharging");
            return true;
        }
        // mobile data with roaming, need charging
        else if (shouldUpload && networkMonitor.isMobileConnected() &&
                photoUploadAllowed == 1 &&
                networkMonitor.isRoaming() && allowRoaming && requireCharging &&
                (NetworkMonitor.getInstance(context, true).isCharging())) {
            Logger.log("INFO", logTag, "canStartPhotoUpload", "Photos Mobile Roaming Charging");
            return true;
        }

        // Reached when upload is disabled, photos are off, or no route's network, roaming and
        // charging conditions all hold.
        Logger.log("INFO", logTag, "canStartPhotoUpload", "NO!");
        return false;
    }

    public boolean canUploadVideos() {
        boolean result = isUploadVideos();
        Logger.log("INFO", logTag, "canUploadVideos", "" + result);
        return result;
    }

    /**
     * Makes the same decision as canStartPhotoUpload, using the video preference and videosWhen in
     * place of photosWhen.
     */
    public boolean canStartVideoUpload(Context context, boolean requireInternet) {
        boolean shouldUpload = isAutoUploadEnabled() && isUploadVideos();
        boolean requireCharging = isRequireCharging();
        boolean allowRoaming = isAllowRoaming();
        int videoUploadAllowed = getVideosWhen();

        if (networkMonitor.isLowBattery() ||
                ((!networkMonitor.isNetworkAvailable() || requireInternet) &&
                        (!networkMonitor.isOnlineWithInternet() || !requireInternet))) {
            Logger.log("INFO", logTag, "canStartVideoUpload", "NO!");
            return false;
        }

        // wifi only, do not need charging
        else if (shouldUpload && networkMonitor.isWifiConnected() && !requireCharging) {
            Logger.log("INFO", logTag, "canStartVideoUpload", "Videos Wifi NotCharging");
            return true;
        }
        // wifi only, need charging
        else if (shouldUpload && networkMonitor.isWifiConnected() && requireCharging &&
                (NetworkMonitor.getInstance(context, true).isCharging())) {
            Logger.log("INFO", logTag, "canStartVideoUpload", "Videos Wifi Charging");
            return true;
        }
        // mobile data without roaming, do not need charging
        else if (shouldUpload && networkMonitor.isMobileConnected() &&
                videoUploadAllowed == 1 &&
                !networkMonitor.isRoaming() && !requireCharging) {
            Logger.log("INFO", logTag, "canStartVideoUpload", "Videos Mobile NotRoaming NotCharging");
            return true;
        }
        // mobile data without roaming, need charging
        else if (shouldUpload && networkMonitor.isMobileConnected() &&
                videoUploadAllowed == 1 &&
                !networkMonitor.isRoaming() && requireCharging &&
                (NetworkMonitor.getInstance(context, true).isCharging())) {
            Logger.log("INFO", logTag, "canStartVideoUpload", "Videos Mobile NotRoaming Charging");
            return true;
        }
        // mobile data with roaming, do not need charging
        else if (shouldUpload && networkMonitor.isMobileConnected() &&
                videoUploadAllowed == 1 &&
                networkMonitor.isRoaming() && allowRoaming && !requireCharging) {
            Logger.log("INFO", logTag, "canStartVideoUpload", "Videos Mobile Roaming NotCharging");
            return true;
        }
        // mobile data with roaming, need charging
        else if (shouldUpload && networkMonitor.isMobileConnected() &&
                videoUploadAllowed == 1 &&
                networkMonitor.isRoaming() && allowRoaming && requireCharging &&
                (NetworkMonitor.getInstance(context, true).isCharging())) {
            Logger.log("INFO", logTag, "canStartVideoUpload", "Videos Mobile Roaming Charging");
            return true;
        }

        Logger.log("INFO", logTag, "canStartVideoUpload", "NO!");
        return false;
    }

    /*
     * AutoUpload preference settings
     */

    public boolean isFirstRun() {
        // True means initialize() has already written the defaults for this account. An absent key
        // reads as false.
        return prefs.getBoolean("AutoUploadFirstRun", false);
    }

    public void setFirstRun(boolean firstRun) {
        prefs.setBoolean("AutoUploadFirstRun", firstRun);
    }

    public boolean isAutoUploadEnabled() {
        return prefs.getBoolean("AutoUploadEnabled", false);
    }

    /**
     * On API 26+ this schedules AutoUploadJobService under its jobId with content triggers on the
     * external images and video collections, descendants included, for either value of the flag.
     * Scheduling with an id already in use replaces the earlier job.
     */
    public void setAutoUploadEnabled(boolean autoUploadEnabled) {
        prefs.setBoolean("AutoUploadEnabled", autoUploadEnabled);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.log("INFO", logTag, "saveAutoUploadEnabled", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");
            ComponentName serviceComponent = new ComponentName(context, AutoUploadJobService.class.getName());
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo jobInfo =
                new JobInfo.Builder(AutoUploadJobService.jobId, serviceComponent)
                    .addTriggerContentUri(
                        new JobInfo.
                                TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                  JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                    .addTriggerContentUri(
                        new JobInfo.
                                TriggerContentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                                  JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                    .build();
             jobScheduler.schedule(jobInfo);
        }
        // Clears any deferred start or stop so it is not sent after this change, then sends 60001
        // when enabled or 60002 when disabled.
        if (initialized) {
            pendingAction = 0;
            int action =
                    autoUploadEnabled ? 60001 :
                                        60002;
            Intent intent = new Intent(context, AutoUploadService.class);
            intent.putExtra("extra_action", action);
            // Each request binds with a new UploadServiceConnection holding the intent.
            // BIND_AUTO_CREATE creates the service if it is not already running.
            context.bindService(intent,
                                new UploadServiceConnection(context, intent),
                                Context.BIND_AUTO_CREATE);
        }
    }
    
    /**
     * Sends action 60009. Like the other request methods, it does nothing before initialize()
     * completes.
     */
    public void triggerSync() {
        if (initialized) {
            Intent intent = new Intent(context, AutoUploadService.class);
            intent.putExtra("extra_action", 60009);
            context.bindService(intent,
                                new UploadServiceConnection(context, intent),
                                Context.BIND_AUTO_CREATE);
        }
    }

    public boolean isUploadPhotos() {
        return prefs.getBoolean("AutoUploadPhotos", false);
    }

    public void setUploadPhotos(boolean uploadPhotos) {
        prefs.setBoolean("AutoUploadPhotos", uploadPhotos);
    }

    public boolean isUploadVideos() {
        return prefs.getBoolean("AutoUploadVideos", false);
    }

    public void setUploadVideos(boolean uploadVideos) {
        prefs.setBoolean("AutoUploadVideos", uploadVideos);
    }

    public int getPhotosWhen() {
        // Returns -1 if never stored. initialize() stores 0 on first run.
        return prefs.getInt("AutoUploadPhotosWhen");
    }

    /**
     * The value is committed before action 60006 is sent.
     */
    public void setPhotosWhen(int photosWhen) {
        prefs.setInt("AutoUploadPhotosWhen", photosWhen);
        notifyPhotosWhenChanged();
    }

    public int getVideosWhen() {
        return prefs.getInt("AutoUploadVideosWhen");
    }

    public void setVideosWhen(int videosWhen) {
        // The value is committed before action 60007 is sent.
        prefs.setInt("AutoUploadVideosWhen", videosWhen);
        notifyVideosWhenChanged();
    }

    public boolean isRequireCharging() {
        return prefs.getBoolean("AutoUploadCharging", false);
    }

    /**
     * The value is committed before action 60003 is sent.
     */
    public void setRequireCharging(boolean requireCharging) {
        prefs.setBoolean("AutoUploadCharging", requireCharging);
        notifyChargingChanged();
    }

    public boolean isAllowRoaming() {
        return prefs.getBoolean("AutoUploadRoaming", false);
    }

    /**
     * The value is committed before action 60008 is sent.
     */
    public void setAllowRoaming(boolean allowRoaming) {
        prefs.setBoolean("AutoUploadRoaming", allowRoaming);
        notifyRoamingChanged();
    }

    /**
     * Sends action 60004 right away, unlike setUploadMode, which only defers it.
     */
    public void requestStartUpload() {
        if (initialized) {
            Intent intent = new Intent(context, AutoUploadService.class);
            intent.putExtra("extra_action", 60004);
            context.bindService(intent,
                                new UploadServiceConnection(context, intent),
                                Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * True if at least one stored folder is selected. False when the list is empty or cannot be
     * read.
     */
    public boolean hasActiveFolder() {
        ArrayList<UploadItem> folders = getAutoUploadFolders();
        if (folders != null) {
            Iterator<UploadItem> iterator = folders.iterator();
            while (iterator.hasNext()) {
                UploadItem source = iterator.next();
                if (source.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends action 60005 immediately and is ignored before initialization.
     */
    public void requestStopUpload() {
        if (initialized) {
            Intent intent = new Intent(context, AutoUploadService.class);
            intent.putExtra("extra_action", 60005);
            context.bindService(intent,
                                new UploadServiceConnection(context, intent),
                                Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Any deserialization failure is logged and yields null. Callers such as hasActiveFolder and
     * updateMediaStoreDirectories treat null as no folders.
     */
    public ArrayList<UploadItem> getAutoUploadFolders() {
        if (prefs == null) {
            return null;
        }
        String folders = prefs.getString("AutoUploadFolders");
        try {
            return (ArrayList<UploadItem>) SerializationHelper.deserialize(folders);
        } catch (Exception e) {
            Logger.log("INFO", logTag, "getAutoUploadFolders", "Could not DEserialize.");
            return null;
        }
    }

    /**
     * Saving a list through here also defers a stop request (60005) until applyPendingAction runs.
     */
    public void setAutoUploadFolders(ArrayList<UploadItem> folders) {
        saveFolders(folders, true);
    }

    /**
     * requestStop separates these saves from MediaStore refreshes. If serialization throws,
     * nothing is stored and pendingAction is left unchanged.
     */
    private void saveFolders(ArrayList<UploadItem> folders, boolean requestStop) {
        String seraziled;
        try {
            seraziled = SerializationHelper.serialize(folders);
            prefs.setString("AutoUploadFolders", seraziled);
            if (requestStop) {
                pendingAction = 60005;
            }
        } catch (Exception e) {
            Logger.log("INFO", logTag, "saveAutoUploadFolders", "Could not serialize.");
        }
    }

    public void setAllFolders(boolean allFolders) {
        prefs.setBoolean("AutoUploadAllFolders", allFolders);
    }

    /**
     * Only records the request. It has no effect before initialization or while auto upload is
     * disabled, and it overwrites any earlier pending value.
     */
    public void setUploadMode(boolean startUpload) {
        if (initialized) {
            if (isAutoUploadEnabled()) {
                if (startUpload) {
                    pendingAction = 60004;
                } else {
                    pendingAction = 60005;
                }
            }
        }
    }

    public boolean isAllFolders() {
        return prefs.getBoolean("AutoUploadAllFolders", false);
    }

    public void setImageTimestamp(long time) {
        prefs.setLong("AutoUploadImageProcessTimestamp", time);
    }

    /**
     * Returns -1 if no timestamp has been stored; the video timestamp under its own key behaves
     * the same.
     */
    public long getImageTimestamp() {
        return prefs.getLong("AutoUploadImageProcessTimestamp");
    }

    public void setVideoTimestamp(long time) {
        prefs.setLong("AutoUploadVideoProcessTimestamp", time);
    }

    public long getVideoTimestamp() {
        return prefs.getLong("AutoUploadVideoProcessTimestamp");
    }

    /**
     * Each notify method sends its own code: 60003 for charging, 60008 for roaming, 60006 for
     * photos-when and 60007 for videos-when. All of them do nothing until initialized.
     */
    public void notifyChargingChanged() {
        if (initialized) {
            Intent intent = new Intent(context, AutoUploadService.class);
            intent.putExtra("extra_action", 60003);
            context.bindService(intent,
                                new UploadServiceConnection(context, intent),
                                Context.BIND_AUTO_CREATE);
        }
    }

    public void notifyRoamingChanged() {
        if (initialized) {
            Intent intent = new Intent(context, AutoUploadService.class);
            intent.putExtra("extra_action", 60008);
            context.bindService(intent,
                                new UploadServiceConnection(context, intent),
                                Context.BIND_AUTO_CREATE);
        }
    }

    public void notifyPhotosWhenChanged() {
        if (initialized) {
            Intent intent = new Intent(context, AutoUploadService.class);
            intent.putExtra("extra_action", 60006);
            context.bindService(intent,
                                new UploadServiceConnection(context, intent),
                                Context.BIND_AUTO_CREATE);
        }
    }

    public void notifyVideosWhenChanged() {
        if (initialized) {
            Intent intent = new Intent(context, AutoUploadService.class);
            intent.putExtra("extra_action", 60007);
            context.bindService(intent,
                                new UploadServiceConnection(context, intent),
                                Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Merges the parent directories of every image and video the MediaStore lists into the stored
     * folder list. New folders are added unselected, and existing entries keep their selection.
     * Does nothing without storage permission, and saves the result without deferring a stop.
     */
    public void updateMediaStoreDirectories(Context context){
        
        if (!PermissionManager.isStorageAllowed()) {
            return;
        }
        final String[] imageColName = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
        final String[] videoColName = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME};
        final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor;
        // A missing or unreadable stored list starts empty, so earlier entries are not carried
        // over.
        ArrayList<UploadItem> mediaFolders = getAutoUploadFolders();
        if (mediaFolders == null) {
            mediaFolders = new ArrayList<UploadItem>();
        }
        cursor = context.getContentResolver().query(imageUri, imageColName, null, null, null);
        if (cursor != null) {
            // Permission is re-checked per row, so the image scan stops early if storage access is
            // withdrawn. The video loop has no such check.
            while (cursor.moveToNext() && PermissionManager.isStorageAllowed()) {
                try {
                    String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.
                                                                              DATA));
                    if (imagePath.startsWith("file://")) {
                        imagePath = imagePath.replaceFirst("file://", "");
                    }
                    File imageFile = new File(imagePath);
                    String path = imageFile.getParentFile().toString();
                    // check for dup
                    boolean dup = false;
                    // Linear search by exact path string, so each row costs one pass over the
                    // list.
                    for (UploadItem item : mediaFolders) {
                        if (item.getPath().equals(path)) {
                            dup = true;
                            break;
                        }
                    }
                    // check for subfolder of base folder
                    if (!dup && (baseFolder == null || !path.startsWith(baseFolder))) {
                        mediaFolders.add(new UploadItem(path, false));
                    }

                } catch (Exception e) {
                    Logger.log("INFO", logTag, "updateMediaStoreDirectories", e);
                }
            }
            cursor.close();
        }
        cursor = context.getContentResolver().query(videoUri, videoColName, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.
                                                                              DATA));
                    if (videoPath.startsWith("file://")) {
                        videoPath = videoPath.replaceFirst("file://", "");
                    }
                    File videoFile = new File(videoPath);
                    String path = videoFile.getParentFile().toString();
                    // check for dup
                    boolean dup = false;
                    for (UploadItem item : mediaFolders) {
                        if (item.getPath().equals(path)) {
                            dup = true;
                            break;
                        }
                    }
                    // check for subfolder of base folder
                    if (!dup && (baseFolder == null || !path.startsWith(baseFolder))) {
                        mediaFolders.add(new UploadItem(path, false));
                    }

                } catch (Exception e) {
                    Logger.log("INFO", logTag, "updateMediaStoreDirectories", e);
                }
            }
            cursor.close();
        }
        // requestStop is false, so a refresh from MediaStore queues no stop.
        saveFolders(mediaFolders, false);
    }

    public String getBaseFolder() {
        return baseFolder;
    }

    /**
     * Affects only later updateMediaStoreDirectories calls; folders already stored stay.
     */
    public void setBaseFolder(String folder) {
        baseFolder = folder;
    }
}
