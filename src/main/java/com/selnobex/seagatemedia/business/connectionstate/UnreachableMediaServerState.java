/*
 * Handles a media server that stopped answering: scanner status, file selection, pings, the
 * scheduler dialog and transfers are reset. The status becomes UNREACHABLE_MEDIA_SERVER and file
 * updates stop. Queued tasks are not cancelled. Connection-dropped and server-unreachable events
 * are sent last.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Handles unreachable media server state.
 */
public class UnreachableMediaServerState extends StateHandler<BusinessManager> {
    @Override
    public void enter(BusinessManager context) {
        context.appState.setScannerStatus(null);
        context.notificationCenter.clearFileSelection();

        PingManager.reset();
        context.taskScheduler.dismiss();
        context.transferManager.clear();

        PreferenceStore store = ServiceLocator.get(PreferenceStore.class);
        // The playlist is cleared only when local_folder_play is off (default false). File
        // selection above is cleared regardless.
        if (!store.getBooleanWithDefault("local_folder_play", false)) {
            context.uiStateController.clearPlaylistState();
        }

        context.uiStateController.setNetworkStatus(NetworkStatus.UNREACHABLE_MEDIA_SERVER);
        context.notificationCenter.stopFileUpdates();

        AnalyticsTracker.sendConnectionDropped();
        EventTracker.sendServerUnreachable();
    }
}
