/*
 * Sends Google Analytics hits through the primary tracker that ServiceLocator returns from
 * TrackerHolder, building each hit with HitBuilders.EventBuilder. Every method is static and
 * stateless: it fixes a category, action and label, or sets a single custom dimension from
 * CustomDimension, and most also write the same fields to AppLogger under TAG before sending.
 * Methods that take a content list type map it through a switch, either to a count dimension or,
 * via getSourceLabel, to an "Accessed from ..." label, and they drop the hit or send it without a
 * label for unmapped types. A TrackerHolder must be registered with ServiceLocator before any
 * call.
 */
package com.selnobex.seagatemedia.analytics;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * Tracks all analytics events
 */
public class AnalyticsTracker {

    /**
     * This is the log tag for every AppLogger call in this class; it does not appear in any hit.
     */
    private static final String TAG = "e";

    /**
     * eventType becomes the action and the label is always "Success", so "Upload", for example,
     * gives Cloud Sync / Upload / Success.
     */
    public static void sendCloudSyncEvent(String eventType){
        AppLogger.getInstance().log(TAG, Level.INFO,"send event: Category = Cloud Sync, Action = " + eventType + ", Label = Success");

        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Cloud Sync")
                        .setAction(eventType)
                        .setLabel("Success")
                        .build()
        );
    }

    // Tracks storage access type
    public static void sendStorageEvent(boolean externalStorage){
        // true gives the label "SD Card Storage" and false gives "Internal Storage"; the category
        // and action stay Storage / Accessed.
        String storageString = externalStorage ? "SD Card Storage" : "Internal Storage";
        AppLogger.getInstance().log(TAG, Level.INFO, "send event: Category = Storage, Action = Accessed, Label = " + storageString);

        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Storage")
                        .setAction("Accessed")
                        .setLabel(storageString)
                        .build()
        );
    }

    public static void sendRemoteStorageEvent(){
        // This shares its category and action with sendStorageEvent, so remote access shows up as
        // a third label beside the two local ones.
        String storageString = "Remote Storage";
        AppLogger.getInstance().log(TAG, Level.INFO, "send event: Category = Storage, Action = Accessed, Label = " + storageString);

        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Storage")
                        .setAction("Accessed")
                        .setLabel(storageString)
                        .build()
        );
    }

    public static void sendWifiChannel(String channel){
        // TextUtils.isEmpty covers both null and "", so no log line or hit is produced when there
        // is no channel.
        if(TextUtils.isEmpty(channel))
            return;

        AppLogger.getInstance().log(TAG, Level.INFO, "send Custom Dimension:" + CustomDimension.WIFI_CHANNEL + ", value = " + channel);

        // The hit sets only custom dimension 11 (WIFI_CHANNEL) and has no category, action or
        // label.
        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCustomDimension(CustomDimension.WIFI_CHANNEL.getValue(), channel)
                        .build()
        );
    }

    public static void sendConnectionDropped(){
        AppLogger.getInstance().log(TAG, Level.INFO,"send event: Category = Connection, Action = Get Status, Label = Connection Dropped");

        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Connection")
                        .setAction("Get Status")
                        .setLabel("Connection Dropped")
                        .build()
        );
    }

    public static void sendWifiSignalQuality(int level){
        // Level is matched exactly: 0 gives "Weak", 1 gives "Good", and any other value, such as
        // 2, 5 or -1, gives "Excellent"; this initial "Weak" is always overwritten.
        String strLevel = "Weak";

        if(level == 0) {
            strLevel = "Weak";
        } else if (level == 1) {
            strLevel = "Good";
        } else {
            strLevel = "Excellent";
        }

        AppLogger.getInstance().log(TAG, Level.INFO, "send event: Category = Wifi, Action = Get Status, level = " + level);

        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Wifi")
                        .setAction("Get Signal Quality")
                        .setLabel(strLevel)
                        .build()
        );
    }

    public static void sendCountDimension(ContentListType dataType, int count) {
        CustomDimension customDimension;
        // Only five list types have a count dimension, and any other type returns before logging
        // or sending. For PHOTOS_ALL with count 42, the hit carries dimension 17 set to "42". A
        // null dataType throws NullPointerException at the switch.
        switch(dataType) {
            case VIDEOS_ALL:
                customDimension = CustomDimension.COUNT_VIDEOS;
                break;
            case PHOTOS_ALL:
                customDimension = CustomDimension.COUNT_PHOTOS;
                break;
            case DOCUMENTS_ALL:
                customDimension = CustomDimension.COUNT_DOCUMENTS;
                break;
            case SONGS_ALL:
                customDimension = CustomDimension.COUNT_SONGS;
                break;
            case MUSIC_ALBUMS:
                customDimension = CustomDimension.COUNT_MUSIC_ALBUMS;
                break;
            default:
                return;
        }

        AppLogger.getInstance().log(TAG, Level.INFO, "send Custom Dimension: " + customDimension + ", value = " + count);

        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCustomDimension(customDimension.getValue(), String.valueOf(count))
                        .build()
        );
    }


    public static void sendInternalStorageSize(){
        // The value from getDataTotalBytes() is sent as text formatted by
        // MediaUtils2.formatFileSizeWithSpace under dimension 12, not as a raw byte count.
        String androidFreeSpace = MediaUtils2.formatFileSizeWithSpace(SecondaryStorageDetector.getDataTotalBytes());
        AppLogger.getInstance().log(TAG, Level.INFO, "send Custom Dimension: " + CustomDimension.INTERNAL_STORAGE_SIZE + ", value = " + androidFreeSpace);

            ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                    new HitBuilders
                            .EventBuilder()
                            .setCustomDimension(CustomDimension.INTERNAL_STORAGE_SIZE.getValue(), androidFreeSpace)
                            .build()
            );

    }


    public static void sendFreeSpaceDimension(long freeSpaceBytes){
        // The byte count is formatted as text first, so dimension 15 receives a display string
        // rather than a number.
        String strFreeSpace = MediaUtils2.formatFileSizeWithSpace(freeSpaceBytes);

        AppLogger.getInstance().log(TAG, Level.INFO, "send Custom Dimension: " + CustomDimension.SEAGATE_DEVICE_FREE_SPACE_SIZE + ", value = " + strFreeSpace);

        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCustomDimension(CustomDimension.SEAGATE_DEVICE_FREE_SPACE_SIZE.getValue(), strFreeSpace)
                        .build()
        );

    }

    /**
     * The label is always "Activated"; this method has no way to report another state.
     */
    public static void sendAutoUploadStatus(){
        AppLogger.getInstance().log(TAG, Level.INFO, "send event: Category = Auto Upload, Action = Get Status, Label = Activated");

        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Auto Upload")
                        .setAction("Get Status")
                        .setLabel("Activated")
                        .build()
        );
    }


    /**
     * The label is always "Enabled", the same pattern as sendAutoUploadStatus.
     */
    public static void sendCastingStatus(){
        AppLogger.getInstance().log(TAG, Level.INFO,"send event: Category = Casting, Action = Get Status, Label = Enabled");
        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Casting")
                        .setAction("Get Status")
                        .setLabel("Enabled")
                        .build()
        );
    }


    /**
     * Tracks accessing file brower event
     */
    public static void sendFilebrowserOpened(){
         // Unlike most senders here, this one writes nothing to AppLogger and sets no label.
         ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Filebrowser")
                        .setAction("Open Filebrowser")
                        .build()
        );
    }


    /**
     * Tracks accessing moments
     */
    public static void sendMomentsAccessed(){

            ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                    new HitBuilders
                            .EventBuilder()
                            .setCategory("Moments")
                            .setAction("Accessed")
                            .build()
            );
    }

    /**
     * Tracks accessing search
     */
    public static void sendSearchAccessed(ContentListType dataType){
        // The label comes from getSourceLabel and is null for any type that method does not map;
        // nothing is logged.
        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Search")
                        .setAction("Accessed")
                        .setLabel(getSourceLabel(dataType))
                        .build()
        );
    }

    /**
     * Tracks accessing filtering
     */
    public static void sendFilteringAccessed(ContentListType dataType){
        ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                new HitBuilders
                        .EventBuilder()
                        .setCategory("Filtering")
                        .setAction("Accessed")
                        .setLabel(getSourceLabel(dataType))
                        .build()
        );

    }

    /**
     * Groups content list types into six sources and appends the source to "Accessed from ":
     * SEARCH_MUSIC_PLAYLIST_META gives "Accessed from Music", and SEARCH_GLOBAL_META gives
     * "Accessed from Remote Content". Any type not listed returns null rather than the bare
     * prefix, and a null contentType throws NullPointerException at the switch.
     */
    private static String getSourceLabel(ContentListType contentType) {
        String labelString = "Accessed from ";

        switch (contentType) {
            case VIDEOS_ALL:
            case SEARCH_VIDEO_ALL_META:
            case SEARCH_VIDEO_ALBUMS_META:
            case SEARCH_VIDEO_YEARS_META:
            case SEARCH_VIDEO_GENRES_META:
                labelString += "Videos";
                break;

            case PHOTOS_ALL:
            case SEARCH_PHOTO_ALL_META:
            case SEARCH_PHOTO_ALBUMS_META:
            case SEARCH_PHOTO_SLIDESHOW_META:
            case SEARCH_PHOTO_DATE_TAKEN_META:
                labelString += "Photos";
                break;

            case DOCUMENTS_ALL:
            case SEARCH_DOC_ALL_META:
            case SEARCH_DOC_ALBUMS_META:
                labelString += "Documents";
                break;

            case SONGS_ALL:
            case SEARCH_MUSIC_ALL_META:
            case SEARCH_MUSIC_ALBUMS_META:
            case SEARCH_MUSIC_PLAYLIST_META:
            case SEARCH_MUSIC_ARTISTS_META:
            case SEARCH_MUSIC_GENRES_META:
                labelString += "Music";
                break;

            case SEARCH_MOMENTS_META:
                labelString += "Moments";
                break;

            case SEARCH_FILE_SYSTEM_META:
            case SEARCH_GLOBAL_META:
                labelString += "Remote Content";
                break;
            default:
                return null;
        }

        return labelString;
    }

}
