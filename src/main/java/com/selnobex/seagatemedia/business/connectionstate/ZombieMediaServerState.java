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
        // Playlist and selection are cleared unconditionally here, with no "local_folder_play"
        // check.
        context.mediaState.setScannerStatus(null);
        context.fileController.clearFileSelection();

        PingManager.reset();
        context.activeDialog.dismiss();
        context.statusController.clear();

        context.playlistController.clearPlaylistState();

        TaskManager.cancelAll();
        context.playlistController.setNetworkStatus(NetworkStatus.ZOMBIE_MEDIA_SERVER);

        context.fileController.refreshFiles();

        // A cloud or Cumulus request that is pending but not connected ends with
        // STOP_WAITING_FOR_MIRACLES. A plain device wait is cancelled only when no such request
        // exists.
        if ((context.actionController.hasCloudPending()
                && !context.actionController.isCloudConnected())
                || (context.actionController.hasCumulusPending()
                && !context.actionController.isCumulusConnected())) {
            context.transferController.postEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
        } else if (context.actionController.isWaitingForDevice()) {
            context.actionController.cancelWaiting();
        }
    }
}
