/*
 * Resets scanner status, selection, pings, the scheduler dialog, transfers, the playlist and
 * queued tasks, then shows ZOMBIE_MEDIA_SERVER and refreshes files. It then checks the source
 * helper. A cloud or Cumulus source that is pending but not connected posts
 * STOP_WAITING_FOR_MIRACLES. Otherwise any wait for a device is cancelled.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity.ConnectionEvent;
import com.selnobex.seagatemedia.data.task.TaskManager;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

/**
 * Handles zombie media server state.
 */
public class ZombieMediaServerState extends StateHandler<BusinessManager> {
    @Override
    public void enter(BusinessManager context) {
        context.appState.setScannerStatus(null);
        context.notificationCenter.clearFileSelection();

        PingManager.reset();
        context.taskScheduler.dismiss();
        context.transferManager.clear();

        context.uiStateController.clearPlaylistState();

        TaskManager.cancelAll();
        context.uiStateController.setNetworkStatus(NetworkStatus.ZOMBIE_MEDIA_SERVER);

        context.notificationCenter.refreshFiles();

        // Example: a pending, unconnected cloud source posts the event even while a Cumulus source
        // is connected. If no pending source is unconnected, only a wait in progress is cancelled.
        if ((context.sourceHelper.hasCloudPending()
                && !context.sourceHelper.isCloudConnected())
                || (context.sourceHelper.hasCumulusPending()
                && !context.sourceHelper.isCumulusConnected())) {
            context.connectionStateMachine.postEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
        } else if (context.sourceHelper.isWaitingForDevice()) {
            context.sourceHelper.cancelWaiting();
        }
    }
}
