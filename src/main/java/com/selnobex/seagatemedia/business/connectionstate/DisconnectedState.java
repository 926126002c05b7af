/*
 * Tears down the connection when the link drops: pings, queued tasks, scanner status, the
 * scheduler dialog and transfers are reset. The stored address of any CumulusDevice held by the
 * network state manager or list controller is cleared. The status is forced to OFF only when no
 * network type is present. Connection-dropped and connection-lost events are sent on every entry.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.data.task.TaskManager;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.network.NetworkType;

/**
 * Disconnected from network state.
 */
public class DisconnectedState extends StateHandler<BusinessManager> {
    @Override
    public void enter(BusinessManager context) {
        PingManager.reset();

        TaskManager.cancelAll();
        context.appState.setScannerStatus(null);
        context.taskScheduler.dismiss();
        context.transferManager.clear();
        PreferenceStore store = ServiceLocator.get(PreferenceStore.class);
        // With the local_folder_play preference on (default false), the playlist and file
        // selection are kept across the disconnect.
        if (!store.getBooleanWithDefault("local_folder_play", false)) {
            context.uiStateController.clearPlaylistState();
            context.notificationCenter.clearFileSelection();
        }

        // Both holders are checked separately, so a CumulusDevice in either place loses its
        // address.
        if (context.networkStateManager.getCurrentDevice() instanceof CumulusDevice) {
            ((CumulusDevice) context.networkStateManager.getCurrentDevice()).setAddress(null);
        }

        if (context.listController.getDevice() instanceof CumulusDevice) {
            ((CumulusDevice) context.listController.getDevice()).setAddress(null);
        }

        // On WiFi or mobile the status is left to other states; only a missing network also resets
        // the file view.
        if (context.networkMonitor.getNetworkType() == NetworkType.None) {
            context.uiStateController.setNetworkStatus(NetworkStatus.OFF);
            context.notificationCenter.resetFileView();
        }

        AnalyticsTracker.sendConnectionDropped();
        EventTracker.sendConnectionLost();
    }
}
