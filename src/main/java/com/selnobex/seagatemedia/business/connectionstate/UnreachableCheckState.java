/*
 * Chooses how to probe an unreachable active device after resetting pings. A CumulusDevice entered
 * on FOUND_WAN_CUMULUS_UNREACHABLE is reconnected directly through TaskScheduler. Every other case
 * shows PINGING_UNREACHABLE_MEDIA_SERVER and starts a server reachability check.
 */
package com.selnobex.seagatemedia.business.connectionstate;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity.ConnectionEvent;
import com.selnobex.seagatemedia.business.connectivity.TaskScheduler;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

/**
 * Handles checking reachability of the active device.
 */
public class UnreachableCheckState extends StateHandler<BusinessManager> {
    @Override
    public void enter(BusinessManager context) {
        PingManager.reset();

        Device2 activeDevice = context.appState.getActiveDevice();

        // Both conditions must hold. Example: a CumulusDevice reached through any other event, or
        // a non-Cumulus device with this event, takes the ping branch.
        if (activeDevice instanceof CumulusDevice
                && context.connectionStateMachine.getEvent() == ConnectionEvent
                .FOUND_WAN_CUMULUS_UNREACHABLE) {
            TaskScheduler.reconnectActiveDevice(context, activeDevice);
        } else {
            context.uiStateController.setNetworkStatus(NetworkStatus
                    .PINGING_UNREACHABLE_MEDIA_SERVER);
            TaskScheduler.checkServerReachable(null, false, true);
        }
    }
}
