/*
 * Logs Firebase Analytics events through the static SMApplication.firebaseAnalytics, with each
 * public method ending in a logEvent call that carries no parameters or exactly one. Unlike
 * DeviceStatsTracker, this class does not check that field for null, so it must be set before any
 * method here runs. The named wrappers fix the event name, while sendCountEvent and
 * sendCastDeviceName build the name or value from their arguments.
 */
package com.selnobex.seagatemedia.analytics;

import android.os.Bundle;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;

import java.util.logging.Level;

public class EventTracker {
    private static final String TAG = "a";

    public static void sendEvent(String strEvent) {

        // A null Bundle is passed, so the event carries no parameters.
        SMApplication.firebaseAnalytics.logEvent(strEvent, null);
    }

    public static void sendEventWithParam(String paramName, String paramValue, String strEvent) {
        Bundle event = new Bundle();
        // The String value is stored via putSerializable; this helper can attach only a single
        // parameter.
        event.putSerializable(paramName, paramValue);
        SMApplication.firebaseAnalytics.logEvent(strEvent, event);
    }

    /**
     * Maps the same five list types as AnalyticsTracker.sendCountDimension and returns silently
     * for any other type. The event is named after the list type, and the parameter key is the
     * dimension's enum name, so VIDEOS_ALL with count 5 logs the event "VIDEOS_ALL" with
     * COUNT_VIDEOS = 5.
     */
    public static void sendCountEvent(ContentListType dataType, int count) {
        CustomDimension customDimension;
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
        Bundle params = new Bundle();
        // count is boxed to an Integer, so the parameter is numeric rather than text.
        params.putSerializable(customDimension.toString(), count);
        SMApplication.firebaseAnalytics.logEvent(dataType.name(), params);
    }

    public static void sendFwVersion(String fw){
        // "fwVersion" is used as both the parameter name and the event name.
        sendEventWithParam("fwVersion", fw, "fwVersion");
    }

    public static void sendStorageAccessed(boolean insertedSD) {
        String storageValue = insertedSD ? "SD_card_storage" : "internal_storage";

        AppLogger.getInstance().log(TAG, Level.INFO, "send event: Category = Storage, Action = Accessed, Label = " + storageValue);
        // Both branches send the same string that storageValue holds, so the event name always
        // equals the logged label.
        if(storageValue.contentEquals("SD_card_storage")) {
            sendEvent("SD_card_storage");
        } else {
            sendEvent("internal_storage");
        }
    }

    public static void sendConnectionLost() {
        AppLogger.getInstance().log(TAG, Level.INFO,"send event: Category = Connection, Action = Get Status, Label = Connection Dropped");
        sendEvent("connection_lost");
    }

    public static void sendServerUnreachable() {
        sendEvent("server_un_reachable");
    }

    public static void sendNoServerConnected() {
        sendEvent("no_server_connected");
    }

    public static void sendStartCasting() {
        sendEvent("start_casting");
    }

    public static void sendCastDeviceName(String deviceName) {
        // Spaces become underscores before sending, so "Living Room TV" becomes "Living_Room_TV";
        // a null deviceName throws NullPointerException here.
        sendEventWithParam("cast_name", deviceName.replace(" ", "_"), "cast_device_name");
    }
}
