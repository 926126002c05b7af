/*
 * Stops connection work without touching device selection: pings reset, the scheduler dialog is
 * dismissed, and transfers, playlist state and all queued tasks are cleared. Network status and
 * file selection are left as they are.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.data.task.TaskManager;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

/**
 * Communication reset state.
 */
public class CommunicationResetState extends StateHandler<BusinessManager> {
    @Override
    public void enter(BusinessManager context) {
        AppLogger.getInstance().log(Level.INFO, "Communication state is " + getClass()
                .getSimpleName());

        PingManager.reset();
        context.taskScheduler.dismiss();
        context.transferManager.clear();

        context.uiStateController.clearPlaylistState();
        TaskManager.cancelAll();
    }
}
