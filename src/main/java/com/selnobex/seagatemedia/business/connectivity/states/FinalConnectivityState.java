/*
 * Runs as the last step of a connectivity pass. It enables file listing, drops any WAN discovery
 * session on a background thread when the active device is not a CumulusDevice, and then either
 * sends the machine back to switching or commits the active device as the selected one. A
 * CumulusDevice with no URL that was not reached through START_USING_REMOTE_DEVICE or
 * REMOTE_DEVICE_UNAVAILABLE goes back through SWITCH_ACTIVE_DEVICE, where its connection data is
 * fetched.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.jni.ResponsibleRoofThread;
import com.selnobex.seagatemedia.network.jni.WanJniDiscovery;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;

import java.util.logging.Level;

public class FinalConnectivityState extends StateHandler<BusinessManager> {
    Device2 currentDevice;

    @Override
    public void apply(final BusinessManager context) {
        AppLogger.getInstance().logMessage(Level.INFO, "Final Connectivity state: " + this.getClass().getSimpleName());
        context.notificationCenter.setFileListingEnabled(true);
        currentDevice = context.networkStateManager.getActiveDevice();
        // Drop the WAN session when the active device is not a remote one
        if (!(currentDevice instanceof CumulusDevice)) {
            // The disconnect runs off the calling thread and its failures are only logged, so
            // apply carries on without waiting for it.
            new ResponsibleRoofThread() {
                @Override
                public void safeRun() {
                    WanJniDiscovery discovery = WanJniDiscovery.getInstance();
                    try {
                        if (discovery.isConnected()) {
                            discovery.disconnect();
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance().logWithThrowable(Level.WARNING, "WanJniDiscovery disconnect fail", e);
                    }
                }
            }.start();

        }
        ConnectivityEvent currentEvent = context.connectivityStateMachine.getCurrentEvent();
        // After START_USING_REMOTE_DEVICE or REMOTE_DEVICE_UNAVAILABLE, a remote device is
        // accepted even without a URL instead of being sent back to switching again.
        if (currentEvent != ConnectivityEvent.START_USING_REMOTE_DEVICE &&
                currentEvent != ConnectivityEvent.REMOTE_DEVICE_UNAVAILABLE &&
                currentDevice instanceof CumulusDevice &&
                currentDevice.getUrl() == null) {
            context.connectivityStateMachine.postEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);
        } else {
            // Committing clears the pending device and hands the active device, which may be null,
            // to the list controller.
            context.networkStateManager.setPendingDevice(null);
            context.listController.setSelectedDevice(currentDevice);
        }
    }
}
