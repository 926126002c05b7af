/*
 * Records device facts as Firebase user properties on the static SMApplication.firebaseAnalytics,
 * and every method silently skips the call when that field is null. Byte counts are formatted to
 * text with MediaUtils2 before they are set.
 */
package com.selnobex.seagatemedia.analytics;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.logging.Level;

public class DeviceStatsTracker {

    /**
     * The tag takes its name from EventTracker, so AppLogger entries from this class appear under
     * that name.
     */
    private static final String TAG = EventTracker.class.getSimpleName();


    public static void sendFreeSpace(long freeSpaceBytes){
        String strFreeSpace = MediaUtils2.formatFileSizeWithSpace(freeSpaceBytes);
        if (SMApplication.firebaseAnalytics != null) {
            SMApplication.firebaseAnalytics.setUserProperty("freeSpace", strFreeSpace);
        }
    }

    public static void sendAndroidStorageSize(){
        String androidFreeSpace = MediaUtils2.formatFileSizeWithSpace(SecondaryStorageDetector.getDataTotalBytes());
        AppLogger.getInstance().log(TAG, Level.INFO, "send Custom Dimension: " + CustomDimension.INTERNAL_STORAGE_SIZE + ", value = " + androidFreeSpace);
        if (SMApplication.firebaseAnalytics != null) {
            SMApplication.firebaseAnalytics.setUserProperty("androidStorageSize", androidFreeSpace);
        }
    }

    public static void sendCustomDimension(String name, String value){
        if (SMApplication.firebaseAnalytics != null) {
            // Spaces become underscores, so "Pixel 4" is set as "Pixel_4"; a null value throws
            // NullPointerException whenever firebaseAnalytics is set.
            SMApplication.firebaseAnalytics.setUserProperty(name, value.replace(" ", "_"));
        }
    }

    public static void sendFwVersion(String fwVersion){
        if (SMApplication.firebaseAnalytics != null) {
            SMApplication.firebaseAnalytics.setUserProperty("fwVersion", fwVersion);
        }
    }
}
