/*
 * Runs when no media server answers: sources are disabled, pings reset, file selection cleared and
 * a SERVER_ZOMBIE notification raised. The network status then depends on the link type. The
 * active and reserved devices are dropped unless a cloud or Cumulus source is still connected.
 * Connection-dropped and no-server events are sent at the end.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Handles the zombie server state.
 */
public class ZombieServerState extends StateHandler<BusinessManager> {
    @Override
    public void enter(BusinessManager context) {
        context.sourceHelper.setEnabled(false);
        PingManager.reset();

        PreferenceStore store = ServiceLocator.get(PreferenceStore.class);
        // The playlist survives only when local_folder_play is on (default false).
        if (!store.getBooleanWithDefault("local_folder_play", false)) {
            context.uiStateController.clearPlaylistState();
        }
        context.notificationCenter.clearFileSelection();

        context.notificationCenter.setNotification(NotificationType.SERVER_ZOMBIE);
        // Mobile sets CONNECTED_VIA_MOBILE only when no cloud or Cumulus source is connected. WiFi
        // changes the status only for NO_DIRECT_DEVICE_FOUND. Any other network type forces OFF.
        if (context.networkMonitor.getNetworkType() == NetworkType.Mobile) {
            boolean connected = context.sourceHelper.isCloudConnected()
                    || context.sourceHelper.isCumulusConnected();

            if (!connected) {
                context.uiStateController.setNetworkStatus(NetworkStatus.CONNECTED_VIA_MOBILE);
            }
        } else if (context.networkMonitor.getNetworkType() == NetworkType.WiFi) {
            switch (context.connectivityStateMachine.getDiscoveryResult()) {
                case NO_DIRECT_DEVICE_FOUND:
                    context.uiStateController.setNetworkStatus(NetworkStatus.NO_SMS_DISCOVERED);
                    break;
                default:
                    break;
            }
        } else {
            context.uiStateController.setNetworkStatus(NetworkStatus.OFF);
        }

        // Same connection checks as the mobile branch: with either source connected, both devices
        // are kept.
        if ((!context.sourceHelper.isCloudConnected() && !context.sourceHelper
                .isCumulusConnected())) {
            context.appState.setActiveDevice(null);
            context.appState.setReservedDevice(null);
        }

        // Called even when the devices were just cleared above.
        context.notificationCenter.showConnected();

        AnalyticsTracker.sendConnectionDropped();
        EventTracker.sendNoServerConnected();
    }
}
