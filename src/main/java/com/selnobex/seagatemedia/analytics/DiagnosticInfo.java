/*
 * Builds one comma-separated diagnostic line from the app version, device model, OS release,
 * connected product, firmware version, a connection label and the caller's message, then logs it
 * at INFO and returns it. Connection state comes from the BusinessManager held in ServiceLocator.
 * The public getConnectionType derives the label from that manager's network state, source helper
 * and app state.
 */
package com.selnobex.seagatemedia.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

public class DiagnosticInfo {

    public static String getDiagnosticLog(Context context, String message) {

        String version;
        // Any failure reading the package info leaves version null, which the concatenation below
        // prints as the text "null" instead of failing.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            version = null;
        }

        String os = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        // Read once and reused for the product name, firmware version and connectivity text, so
        // all three describe the same connection state.
        boolean isConnected = ServiceLocator
                .get(BusinessManager.class).sourceHelper.isActive();

        String productName;
        if (isConnected) {
            productName = context.getString(FirmwareManager.getProductNameResId());
        } else {
            productName = "-";
        }

        String firmwareVersion;
        if (isConnected) {
            firmwareVersion = FirmwareManager.getFullVersion();
        } else {
            firmwareVersion = "-";
        }

        String connectivity = describeConnection(isConnected, productName);

        // Values are joined without escaping, so a comma inside the message adds fields; when not
        // connected the line ends with -,-,Not Connected followed by the message.
        String log = version + ","
                + os + ","
                + osVersion + ","
                + productName + ","
                + firmwareVersion + ","
                + connectivity + ","
                + message;

        AppLogger.getInstance().logMessage(Level.INFO, "Raw log: " + log);

        return log;
    }

    private static String describeConnection(boolean isConnected, String productName) {
        if (isConnected) {
            String connectionType = getConnectionType();
            return "Connected To (" + connectionType + ")";
        } else {
            return "Not Connected";
        }
    }

    public static String getConnectionType() {
        BusinessManager mManager = ServiceLocator
                .get(BusinessManager.class);
        // LAN: connected with neither a folder nor a network source
        boolean isLan = false;
        // Both flags need isPendingSelect(), and their source conditions are exact opposites, so
        // at most one of isLan and isWan can be true.
        if (mManager.networkStateManager.isPendingSelect()) {
            if (!mManager.sourceHelper.isFolderSource()
                    && !mManager.sourceHelper.isNetworkSource())
                isLan = true;
        }

        // WAN: connected through a folder or a network source
        boolean isWan = false;
        if (mManager.networkStateManager.isPendingSelect()) {
            if (mManager.sourceHelper.isFolderSource()
                    || mManager.sourceHelper.isNetworkSource())
                isWan = true;
        }

        // With isPendingSelect() false neither flag is set, and the label comes from app state:
        // concurrent access is checked before single access, and "-" is returned when neither
        // holds.
        if (isLan) {
            return "LAN";
        } else if (isWan) {
            return "WAN";
        } else {
            if (mManager.appState.isConcurrentAccess()) {
                return "Concurrent Connection";
            } else if (mManager.appState.isSingleAccess()) {
                return "Access Point Connection";
            } else {
                return "-";
            }
        }
    }
}
