/*
 * Chooses which scanned device becomes active, based on how many devices the scan found. With none
 * it posts a no-server or no-direct-device event. With one it either selects it or compares it
 * with the current active device. With several it looks for the one matching the remembered
 * device. A chosen device is either made active at once through selectDevice, which posts
 * START_USING_ACTIVE_DEVICE, or stored as pending with SWITCH_ACTIVE_DEVICE posted so the switch
 * state completes the change.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.business.connectivity.ConnectionState;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.List;
import java.util.logging.Level;

/**
 * This state chooses a device from the devices in the media holder.
 * <p/>
 * The state should try to find the device which matches the previous active or remembered device.
 */
public class DeviceSelectionState extends StateHandler<BusinessManager> {

    @Override
    public void apply(BusinessManager context) {

        // Direct devices or a mobile network mean the scan is complete, so the UI status is
        // updated before any selection is made.
        if (context.networkStateManager.hasDirectDevices() || context.networkMonitor.getNetworkType() == NetworkType.Mobile) {
            context.uiStateController.setNetworkStatus(NetworkStatus.ROUTER_OR_MOBILE_NETWORK_SCANNED);
        }

        List<Device2> devices = context.networkStateManager.getDevices();

        // With an empty scan, only plain WiFi without direct devices reports
        // NO_DIRECT_DEVICE_FOUND; direct devices or a non-WiFi network report
        // NO_SERVER_SELECTED_BY_USER.
        if (devices.size() == 0) {
            if (context.networkStateManager.hasDirectDevices() || context.networkMonitor.getNetworkType() != NetworkType.WiFi) {
                context.connectivityStateMachine.postEvent(ConnectivityEvent.NO_SERVER_SELECTED_BY_USER);
            } else {
                context.connectivityStateMachine.postEvent(ConnectivityEvent.NO_DIRECT_DEVICE_FOUND);
            }
        } else if (devices.size() == 1) {

            Device2 selectedServer = devices.get(0);

            if (context.networkStateManager.getActiveDevice() == null) {

                // There is no active device and scan found one. Select this one
                context.networkStateManager.setActiveDevice(selectedServer);
                context.connectivityStateMachine.postEvent(ConnectivityEvent.START_USING_ACTIVE_DEVICE);

            } else if (isMatchingDevice(selectedServer, context.networkStateManager.getActiveDevice())) {

                // A device that is the same remote server as the remembered device is selected
                // directly; any other device that duplicates the last active device goes through
                // the switch state instead.
                boolean isSelectedRemoteServer = isSameRemoteServer(selectedServer, context.listController.getRememberedDevice());

                if (selectedServer.isDuplicate(context.appState.getLastActiveDevice()) && !isSelectedRemoteServer){

                    context.networkStateManager.setPendingDevice(selectedServer);
                    context.connectivityStateMachine.postEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);

                }else {
                    selectDevice(context, selectedServer);
                }

            } else {

                context.networkStateManager.setPendingDevice(selectedServer);
                
                if (context.networkStateManager.getPendingDevice() != null) {
                    context.connectivityStateMachine.postEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);
                }

            }

            // The playlist is refreshed whichever branch of the single-device case ran.
            context.uiStateController.refreshPlaylist();

        } else if (context.listController.getRememberedDevice() != null) {

            AppLogger.getInstance().logMessage(Level.INFO, "Trying to match the found devices with the last remembered server");

            Device2 selectedDevice = null;
            boolean switchActiveDevice = false;

            // Only the first device that matches the remembered device is taken.
            for (Device2 maybeDevice : devices) {

                if (isMatchingDevice(maybeDevice, context.listController.getRememberedDevice())) {

                    boolean isSelectedRemoteServer = isSameRemoteServer(maybeDevice, context.listController.getRememberedDevice());
                    if (!isSelectedRemoteServer) {
                        // A remote device that is the same server as the remembered one is never
                        // sent through the pending path; any other match is switched when it
                        // duplicates the remembered device.
                        switchActiveDevice = maybeDevice.isDuplicate(context.listController.getRememberedDevice());
                    }

                    selectedDevice = maybeDevice;
                    break;
                }
            }
            if (selectedDevice != null) {

                // The switch path refreshes on its own and returns early, skipping the auto-select
                // log and selectDevice.
                if (switchActiveDevice) {
                    context.networkStateManager.setPendingDevice(selectedDevice);
                    context.connectivityStateMachine.postEvent(ConnectivityEvent.SWITCH_ACTIVE_DEVICE);
                    context.uiStateController.refreshPlaylist();
                    return;
                }

                AppLogger.getInstance().logMessage(Level.INFO, "Found last connected server, selecting it automatically");
                selectDevice(context, selectedDevice);

                context.uiStateController.refreshPlaylist();

            } else {

                // No scanned device matched the remembered one, so none is chosen automatically.
                context.connectivityStateMachine.postEvent(ConnectivityEvent.NO_SERVER_SELECTED_BY_USER);

            }
        } else {
            // With several devices and nothing remembered, no event is posted; only the playlist
            // is refreshed.
            context.uiStateController.refreshPlaylist();
        }
    }

    /**
     * When both the scanned device and the last active device are CumulusDevice and the connection
     * was not lost during play, the last active device instance is made active in place of the
     * scanned one; otherwise the scanned device is used.
     */
    private void selectDevice(BusinessManager context, Device2 selectedServer) {
        Device2 lastActiveDevice = context.appState.getLastActiveDevice();
        final boolean connection_lost_during_play =  context.connectionStateMachine.getConnectionState() == ConnectionState.NETWORK_CONNECTION_LOST;

        if (selectedServer instanceof CumulusDevice && lastActiveDevice instanceof CumulusDevice && !connection_lost_during_play){
            context.networkStateManager.setActiveDevice(lastActiveDevice);
        } else {
            context.networkStateManager.setActiveDevice(selectedServer);
        }

        context.connectivityStateMachine.postEvent(ConnectivityEvent.START_USING_ACTIVE_DEVICE);
    }

    /**
     * Devices match by media name, or by id only when neither side is a CumulusDevice or a
     * local-cumulus UPnPDevice. For example, two plain UPnP devices with equal ids but different
     * names match, but the same pair does not match when one of them is a CumulusDevice.
     */
    private boolean isMatchingDevice(Device2 h1, Device2 h2) {
        boolean isCumulusFocus = h1 instanceof UPnPDevice && ((UPnPDevice) h1).isLocalCumulus() ||
                h2 instanceof UPnPDevice && ((UPnPDevice) h2).isLocalCumulus() ||
                h1 instanceof CumulusDevice || h2 instanceof CumulusDevice;

        return MediaUtils2.isSameMediaName(h1, h2) || (!isCumulusFocus && MediaUtils2.hasSameId(h1, h2));
    }

    /**
     * True only when both devices are CumulusDevice and the first one's matchesDevice accepts the
     * second.
     */
    private boolean isSameRemoteServer(Device2 h1, Device2 h2) {
        return h1 instanceof CumulusDevice && h2 instanceof CumulusDevice && ((CumulusDevice) h1).matchesDevice((CumulusDevice) h2);

    }
}
