/*
 * Completes a change of active device, using the pending device when one is set and otherwise
 * keeping the current one. A CumulusDevice with no URL is first sent to
 * START_OBTAINING_CONNECTION_DATA. It is committed when this state is reached by
 * CONNECTION_DATA_OBTAINED or CONNECTION_DATA_NOT_AVAILABLE, or when the device needs no lookup.
 * Committing sets the device active, marks the connection ready, clears the pending device,
 * refreshes files and posts the follow-up event.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * This state is responsible for switching the active device to another device.
 */
public class SwitchActiveDeviceState extends StateHandler<BusinessManager> {

    @Override
    public void apply(BusinessManager context) {
        Device2 currentDevice = context.networkStateManager.getActiveDevice();
        final Device2 pendingDevice = context.networkStateManager.getPendingDevice();
        final Device2 device = (pendingDevice != null) ? pendingDevice : currentDevice;

        if (AppLogger.isLoggingBlocked()) {
            if (currentDevice == null || pendingDevice == null) {
                AppLogger.getInstance().logMessage(Level.INFO, "Active device [" + (currentDevice == null ? "Null" : currentDevice) + "]");
                AppLogger.getInstance().logMessage(Level.INFO, "New Active device [" + (device != null ? device : "Null") + "]");
            } else {
                AppLogger.getInstance().logMessage(Level.INFO, "Switching from server [" + currentDevice.getName() + "] to server [" + pendingDevice.getName() + "]");
            }
        }
        final PreferenceStore preferenceStore = ServiceLocator.get(PreferenceStore.class);
        // The playlist status is shown unless the local_folder_play preference is on; that
        // preference defaults to off.
        final boolean playFromFolder = preferenceStore.getBooleanWithDefault("local_folder_play", false);
        if (!playFromFolder) {
            context.uiStateController.showPlaylistStatus();
        }
        ConnectivityEvent nextEvent;
        ConnectivityEvent currentEvent = context.connectivityStateMachine.getCurrentEvent();
        // Checking the current event stops a device whose connection data was already looked up
        // from being sent to fetch it again, even when it still has no URL.
        if (currentEvent != ConnectivityEvent.CONNECTION_DATA_OBTAINED &&
                currentEvent != ConnectivityEvent.CONNECTION_DATA_NOT_AVAILABLE &&
                (device instanceof CumulusDevice && device.getUrl() == null)) {
            context.networkStateManager.setPendingDevice(device);
            nextEvent = ConnectivityEvent.START_OBTAINING_CONNECTION_DATA;
            context.connectivityStateMachine.postEvent(nextEvent);
        } else {
            // The follow-up event reflects how the remote lookup ended: not available becomes
            // REMOTE_DEVICE_UNAVAILABLE, obtained becomes START_USING_REMOTE_DEVICE, and any other
            // route becomes START_USING_ACTIVE_DEVICE.
            switch (currentEvent) {
                case CONNECTION_DATA_NOT_AVAILABLE:
                    nextEvent = ConnectivityEvent.REMOTE_DEVICE_UNAVAILABLE;
                    break;

                case CONNECTION_DATA_OBTAINED:
                    nextEvent = ConnectivityEvent.START_USING_REMOTE_DEVICE;
                    break;

                default:
                    nextEvent = ConnectivityEvent.START_USING_ACTIVE_DEVICE;
                    break;

            }
            // The device is committed even after a failed lookup, so the active device can be a
            // remote one without a URL.
            context.networkStateManager.setActiveDevice(device);
            context.networkStateManager.setConnectionReady(true);
            context.networkStateManager.setPendingDevice(null);
            context.notificationCenter.refreshFiles();
            context.connectivityStateMachine.postEvent(nextEvent);
        }
    }

}
