/*
 * Connects to the active device in two phases. enter picks a device (active, then reserved, then
 * current), clears per-connection state and installs a new TaskScheduler with
 * MandatoryDetailsListener. It starts the scheduler's main tasks only when that device has a URL.
 * When the scheduler finishes, the listener chooses the network status from the link type, media
 * connection and AP mode, refreshes files and storage, and clears the switching flags. It also
 * reports remote-access success, saves the last device and drops a cast session that can no longer
 * be shown. Both phases share state through the context field.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity.TaskScheduler;
import com.selnobex.seagatemedia.business.service.IncomingShareManager;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.data.cache.CacheManager;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * Handles connecting to network state.
 */
public class ConnectingState extends StateHandler<BusinessManager> {
    private static final String TAG = "b";
    /**
     * Set on every enter and read later by MandatoryDetailsListener. onFinished therefore depends
     * on enter having run first, and it uses whichever controller the latest enter stored.
     */
    private BusinessManager context;

    @Override
    public void enter(BusinessManager controller) {
        context = controller;

        Device2 activeDevice = context.appState.getActiveDevice();
        Device2 reserveDevice = context.appState.getReservedDevice();

        // Make sure an active device is set before starting the tasks
        if (activeDevice == null) {
            // Fallback order is active, then reserved, then networkStateManager's current device. The
            // result can still be null, and setActiveDevice then receives null.
            if (reserveDevice == null) {
                // If reserveDevice is empty, let's use the current device
                reserveDevice = context.networkStateManager.getCurrentDevice();
            }

            context.appState.setActiveDevice(reserveDevice);
        }

        // Release the reserved device only after the check above
        context.appState.setReservedDevice(null);
        // These values are cleared before the new connection is made. In onFinished, getApMode
        // then stays null, and the status stays OFF, unless something sets it again before the
        // scheduler finishes.
        context.appState.setDevices(null);
        context.appState.setCachedDevices(null);
        context.appState.setApMode(null);
        context.appState.setNetInterface(null);
        context.appState.setDirectInterface(null);

        // Reset the external IP used in direct concurrent mode
        CastLaunchManager.getInstance().setExternalIpForDirectConcurrentMode(null);
        context.notificationCenter.resetFiles();
        // Create new connection scheduler
        TaskScheduler scheduler = new TaskScheduler(context);
        // The scheduler becomes the active dialog. Other states call
        // context.taskScheduler.dismiss() when they take over.
        context.setTaskScheduler(scheduler);

        scheduler.setFinishListener(new MandatoryDetailsListener());

        // Re-read after the fallback above, so it is the device just chosen, which may be null.
        Device2 currentDevice = context.appState.getActiveDevice();
        context.uiStateController.setNetworkStatus(NetworkStatus.CONNECTING_TO_MEDIA_SERVER);

        // Tasks start only for a device with a URL. Without one, no tasks are started from here
        // and the list view is hidden.
        if (currentDevice != null && currentDevice.getUrl() != null) {
            scheduler.startMainTasks();
        } else {
            context.listController.setVisible(false);
        }
    }

    /**
     * Post-connection step that turns the scheduler's result into the final status and UI state,
     * using the context stored by enter.
     */
    private class MandatoryDetailsListener implements TaskScheduler.FinishListener {

        @Override
        public void onFinished() {
            AppLogger.getInstance().log(Level.INFO, "------onMandatoryDetailsObtained()");

            InternetAccessDetector.getInstance().updateInternetAccessState(null, false);
            context.uiStateController.resetPlayback();

            context.sourceHelper.setEnabled(true);

            // On mobile, transfers are marked disconnected. If the download, upload or batch store
            // holds work to resume, only a resume-pending flag is raised.
            if (context.networkMonitor.getNetworkType() == NetworkType.Mobile) {
                context.transferManager.setConnected(false);

                //------Resume any pending transmissions------
                if (ServiceLocator.get(DownloadFileStore.class).hasDownloadTransfersToResume()
                        || ServiceLocator.get(UploadFileStore.class).hasUploadTransfersToResume()
                        || ServiceLocator.get(BatchFileStore.class).hasOperationToResume()) {
                    ServiceLocator.get(BusinessManager.class)
                            .notificationCenter.setResumePending(true);
                }
            } else if (context.networkMonitor.getNetworkType() == NetworkType.WiFi) {
                // On WiFi, transfers are marked connected. Playback resumes only when the first
                // FirmwareManager check is true and isCumulus is false.
                context.transferManager.setConnected(true);

                boolean resumePlayback = FirmwareManager.isSeagateWireless() && !FirmwareManager
                        .isCumulus();

                if (resumePlayback) {
                    context.uiStateController.resumePlayback();
                }
            }

            // Stays OFF when neither branch below applies, for example WiFi without a media
            // connection and with no AP mode set.
            NetworkStatus status = NetworkStatus.OFF;
            // On mobile the status is CONNECTED_TO_MEDIA_SERVER even when networkStateManager is not
            // connected.
            if (context.networkStateManager.isConnected()
                    || context.networkMonitor.getNetworkType() == NetworkType.Mobile) {
                // Example: on mobile with the media connection down, the status becomes
                // CONNECTED_TO_MEDIA_SERVER and showConnected runs, but the analytics block below
                // is skipped because isConnected is false.
                status = NetworkStatus.CONNECTED_TO_MEDIA_SERVER;
                context.notificationCenter.showConnected();

                Device2 device = context.appState.getActiveDevice();
                // Remote-access success is reported only with an active device, a live media
                // connection and a pending cloud or Cumulus request. Any device that is not a
                // TappinDevice is labelled Cumulus.
                if (device != null && context.networkStateManager.isConnected()) {
                    if (context.sourceHelper.hasCloudPending()
                            || context.sourceHelper.hasCumulusPending()) {
                        Tracker googleTracker =
                                ServiceLocator
                                        .get(TrackerHolder.class).getPrimaryTracker();

                        // One success is reported three ways: to the primary tracker, to
                        // EventTracker and to Answers. Each gets a Cirrus or Cumulus label chosen
                        // by the same TappinDevice check.
                        googleTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(device instanceof TappinDevice
                                        ? "Remote Access (Cirrus)" : "Remote Access (Cumulus)")
                                .setAction("Connect").setLabel("Success").build());
                        EventTracker.sendEvent(device instanceof TappinDevice
                                ? "remote_access_cirrus" : "remote_access_cumulus");

                        Answers.getInstance().logCustom(new CustomEvent(device instanceof
                                TappinDevice ? "Remote Access (Cirrus)" :
                                "Remote Access (Cumulus)").putCustomAttribute("Connect", "Success"));
                    }
                }

            } else if (context.appState.getApMode() != null) {
                // Reached only without a media connection and off mobile. SINGLE and CONCURRENT
                // map to AP statuses, and only CONCURRENT also turns on concurrent mode. Any other
                // value leaves OFF.
                switch (context.appState.getApMode()) {
                    case SINGLE:
                        status = NetworkStatus.AP_SINGLE;
                        break;
                    case CONCURRENT:
                        status = NetworkStatus.AP_CONCURRENT;
                        //Set concurrent mode in File Controller
                        context.notificationCenter.setConcurrentMode(true);
                        break;
                    default:
                        break;
                }
            }

            context.notificationCenter.stopFileUpdates();
            context.notificationCenter.refreshFiles();
            AppLogger.getInstance().log(TAG, Level.WARNING, "connectionStatus = " +
                    status);
            context.uiStateController.setNetworkStatus(status);

            context.notificationCenter.reloadCurrentFolder();
            context.notificationCenter.setSelectionMode(false);
            context.notificationCenter.refreshStorageInfo();

            // These flags, the WAN sign-out and disabling sleep mode are reset on every finish,
            // whatever status was chosen above.
            context.appState.setSwitchingDevice(false);
            context.appState.setScanning(false);
            context.appState.setReconnecting(false);
            context.wanSessionManager.signOut();

            context.businessLogicMisc.setSleepModeEnabled(false);
            context.uiStateController.onConnected();

            IncomingShareManager incomingShareManager =
                    ServiceLocator.get(IncomingShareManager.class);
            incomingShareManager.checkPendingShares();

            // The SSID stays null unless the network is WiFi. The last device is saved only while
            // networkStateManager is connected, so a non-WiFi connection is saved with a null SSID.
            String ssid = null;
            if (context.networkStateManager.isConnected()) {
                if (context.networkMonitor.getNetworkType() == NetworkType.WiFi) {
                    ssid = context.networkMonitor.getWifiSsid();
                }

                AppPreferences appPreferences =
                        ServiceLocator.get(AppPreferences.class);
                appPreferences.saveLastConnectedDevice(ssid, context.appState.getActiveDevice());
            }
            // Caches are refreshed on every finish, whether or not the last device was saved.
            CacheManager.refreshCaches();

            // Disconnect the cast session when the cast icon can't be shown
            try {
                if (!CastLaunchManager.canShowCastIcon() &&
                        CastLaunchManager.getInstance().isConnected()) {
                    CastLaunchManager.getInstance().disconnect();
                }
            } catch (Exception e) {
                // Any failure in the cast check or disconnect is logged and kept from propagating
                // out of onFinished.
                AppLogger.getInstance().log(Level.SEVERE, "Error disconnecting from cast for WAN " +
                        "SMS", e);
            }
        }
    }
}
