/*
 * Clears scanner status, file selection, pings, the scheduler dialog, transfers and playlist
 * state, then shows SERVER_POTENTIAL_HEALTH_CHECK. It cancels no queued tasks and sends no
 * analytics events.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

/**
 * Start checking if the device is really alive.
 */
public class PotentialHealthCheckState extends StateHandler<BusinessManager> {

    @Override
    public void enter(BusinessManager context) {
        context.appState.setScannerStatus(null);
        context.notificationCenter.clearFileSelection();

        PingManager.reset();
        context.taskScheduler.dismiss();
        context.transferManager.clear();

        context.uiStateController.clearPlaylistState();
        context.uiStateController.setNetworkStatus(NetworkStatus
                .SERVER_POTENTIAL_HEALTH_CHECK);
    }
}
