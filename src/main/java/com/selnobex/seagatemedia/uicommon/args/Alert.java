/*
 * Pairs a notification type with optional details and maps the pair to a severity, which getLevel
 * computes again on every call. For most types the type alone decides the severity; only
 * BATTERY_LOW also looks at the details.
 */
package com.selnobex.seagatemedia.uicommon.args;

import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.uicommon.display.Severity;

import java.io.Serializable;

/**
 * Model class for Alert
 * <p/>
 * Holds the alert object
 */
public class Alert implements Serializable {

    private NotificationType type;
    /**
     * Null when the one-argument constructor was used.
     */
    private Argument details;

    public Alert(NotificationType type) {
        this.type = type;
    }

    public Alert(NotificationType type, Argument details) {
        this.type = type;
        this.details = details;
    }

    public NotificationType getType() {
        return type;
    }

    public Argument getDetails() {
        return details;
    }

    public Severity getLevel() {
        // Any type with no case below keeps this INFO default.
        Severity ret = Severity.INFO;
        // A null type makes this switch throw NullPointerException, so neither constructor should
        // receive null.
        switch (type) {

            case SERVER_UNREACHABLE:
            case SERVER_ZOMBIE:
            case NETWORK_CONNECTION_LOST:
            case SERVER_DISK_FULL:
                ret = Severity.CRITICAL;
                break;

            case BATTERY_LOW:
                // Only an IndexArgument carries a level here. A value of 5 or below, e.g. 3, is
                // CRITICAL; 6 or above is WARNING. Details of any other kind, or none at all, also
                // give WARNING.
                if (details instanceof IndexArgument) {
                    IndexArgument indexArgument = (IndexArgument) details;
                    if (indexArgument.getValue() <= 5) {
                        ret = Severity.CRITICAL;
                    } else {
                        ret = Severity.WARNING;
                    }
                } else {
                    ret = Severity.WARNING;
                }
                break;
            case WIFI_ON_STANDBY:
            case SERVER_LOW_DISK_SPACE:
            case TAPPIN_ENDING:
            case PASS_THROUGH:
            case MOBILE_TRANSFERS_PERMISSION:
            case DEVICE_SECURITY:
                ret = Severity.WARNING;
                break;

            case BUILDING_MEDIA_LIBRARY:
            case FW_UPDATE_AVAILABLE:
            case FW_UPDATE_READY:
            case SDCARD_AVAILABLE:
            case NOW_PLAYING:
            case INCOMING_SHARE_AVAILABLE:
                ret = Severity.INFO;
                break;

            case CONNECT_TO_INTERNET:
            case FEATURES_TOUR:
            case TELEMETRY:
            case HELP_AND_SUPPORT:
            case WEB_BOARD:
            case FILE_BROWSER:
            case SETUP_CLOUDS:
                ret = Severity.COMPULSORY;
                break;

            case SETUP_REMOTE_ACCESS:
                ret = Severity.COMPULSORY;
                break;

            case RATE_APP:
            case DOWNLOADS:
            case UPLOADS:
            case AUTO_UPLOADS:
            case FILE_OPERATIONS:
                ret = Severity.TRIVIAL;
                break;
        }
        return ret;
    }

}
