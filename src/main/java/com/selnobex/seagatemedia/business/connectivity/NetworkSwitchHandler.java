/*
 * Reacts to device changes, network loss, network availability and ping results by sending
 * ConnectionEvents to the shared manager's connectionStateMachine, choosing each event from the
 * machine's current state. setRefreshing, setSelectable and setEnabled share one pattern: true
 * starts a ping through setFilter tagged with a FailureReason, and false applies the matching
 * handle method at once. setLoading does the same, except that an active CumulusDevice skips the
 * ping. A failed ping is routed to those same handle methods. All state lives in the
 * BusinessManager: the active device, the state machine, the pending-change flag, and UI status
 * and playback.
 */
package com.selnobex.seagatemedia.business.connectivity;

import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.PingManager;
import com.selnobex.seagatemedia.business.listing.ListController;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * Each callback reads the current connectionStateMachine state and turns it into one ConnectionEvent
 * or a direct call; a state not listed in a switch is left unchanged.
 */
public class NetworkSwitchHandler implements ListController {

    /**
     * 10 * 1000 = 10000, passed to PingManager.startWithTimeout as the timeout of every ping that
     * setFilter starts.
     */
    private static final long PING_TIMEOUT = 10 * 1000;

    /**
     * The only instance state; every callback reads and writes through the manager's
     * collaborators, so the handler keeps nothing else between calls.
     */
    private BusinessManager manager;

    public NetworkSwitchHandler(BusinessManager manager) {
        this.manager = manager;
    }

    @Override
    public void clear() {
        // Sends JOIN_OR_DISCONNECT_OCCURRED whatever the current state, unlike the other
        // callbacks, which check the state first.
        manager.connectionStateMachine.sendEvent(ConnectionEvent.JOIN_OR_DISCONNECT_OCCURRED);
    }

    @Override
    public void setItemList(Device2 device) {
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().log(Level.WARNING,
                    "------------onActiveDeviceSet() called: " + device);
        }

        // Read before any branch stores the new device, so the comparisons below are made against
        // the previous active device.
        Device2 activeDevice = manager.appState.getActiveDevice();

        // True only when both are CumulusDevices that match; a null on either side fails
        // instanceof, so isSameServer also implies that device is non-null.
        boolean isSameServer = (device instanceof CumulusDevice) &&
                (activeDevice instanceof CumulusDevice)
                && (((CumulusDevice) device).matchesDevice((CumulusDevice) activeDevice));
        switch (manager.connectionStateMachine.getState()) {

            case SERVER_UNREACHABLE:
            case PINGING_UNREACHABLE_SERVER:
            case SERVER_IS_ZOMBIE: 
            case SERVER_HEALTH_CHECK:
                PingManager.reset();
                // Only the same device or the same server leads to recovery; any other device, or
                // none, is handled as a server switch.
                if (activeDevice != null && device != null && ((device.equals(activeDevice) || isSameServer))) {
                   
                    manager.appState.setActiveDevice(device);
                    // While networkStateManager reports a server switch in progress, the device is
                    // still stored but no recovery event is sent, and the break below still skips
                    // SERVER_SWITCH_OCCURRED.
                    if (!manager.networkStateManager.isSwitchingServer()) {
                        // Re-reads the state and maps each of the four entry states to its own
                        // recovery event; for example, SERVER_IS_ZOMBIE gives SERVER_RESURRECTED.
                        switch (manager.connectionStateMachine.getState()) {

                            case SERVER_UNREACHABLE:
                            case PINGING_UNREACHABLE_SERVER:
                                manager.connectionStateMachine.sendEvent(ConnectionEvent.SERVER_REACHED);
                                break;

                            case SERVER_IS_ZOMBIE:
                                manager.connectionStateMachine.sendEvent(ConnectionEvent.SERVER_RESURRECTED);
                                break;

                            case SERVER_HEALTH_CHECK:
                                manager.connectionStateMachine.sendEvent(ConnectionEvent.RETRY_AFTER_HEALTH_CHECK);
                                break;

                            default:
                                break;

                        }
                    }
                    break;
                }
                // Reached when either device is null, or when the two differ and are not the same
                // Cumulus server; the stored active device is left as it was.
                manager.connectionStateMachine.sendEvent(ConnectionEvent.SERVER_SWITCH_OCCURRED);
                break;

            case UNSTABLE_SEAGATE_WIRELESS:   // Immaterial of the device(same or new )
                manager.appState.setActiveDevice(device);
                manager.connectionStateMachine.sendEvent(ConnectionEvent.JOIN_OR_DISCONNECT_COMPLETED);
                break;

            case NETWORK_CONNECTION_LOST:
                // Example: a null device gives STOP_WAITING_FOR_MIRACLES and an unrelated device
                // gives SERVER_SWITCH_OCCURRED; only an equal or same-server device reaches the
                // inner checks.
                if (device == null) {
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);

                } else if (!device.equals(activeDevice) && !isSameServer) {
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.SERVER_SWITCH_OCCURRED);

                } else {

                    // isSameServer guarantees a non-null CumulusDevice, so getUrl is never called
                    // on null here; a matching server without a URL stops the wait.
                    if (isSameServer && (device.getUrl() == null)) {
                        manager.connectionStateMachine.sendEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);

                    } else if(device instanceof CumulusDevice) {
                        // Any CumulusDevice that gets past the check above is handled as a switch,
                        // so only a non-Cumulus device equal to the active one yields
                        // ACTIVE_DEVICE_RECOVERED.
                        manager.connectionStateMachine.sendEvent(ConnectionEvent.SERVER_SWITCH_OCCURRED);

                    } else {
                        manager.connectionStateMachine.sendEvent(ConnectionEvent.ACTIVE_DEVICE_RECOVERED);
                    }
                }
                break;

            case CONNECTED_TO_A_SERVER:
                // A stored device is required; with none, any incoming device, null included,
                // leads to SERVER_SWITCH_OCCURRED. Example: with an active device set and device
                // null, the last inner branch sends STOP_WAITING_FOR_MIRACLES.
                if (activeDevice != null && (device == null || (device.equals(activeDevice)) ||
                        isSameServer)) {

                    if (isSameServer && (device.getUrl() == null)) {
                        manager.connectionStateMachine.sendEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);

                    } else if (!isSameServer && device != null && device.equals(activeDevice)) {
                        // Sends no event; only the UI network status is set, for a device equal to
                        // the active one that is not a matching Cumulus server.
                        manager.uiStateController.setNetworkStatus(NetworkStatus.CONNECTED_TO_MEDIA_SERVER);
                    } else {
                        manager.connectionStateMachine.sendEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
                    }

                } else {
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.SERVER_SWITCH_OCCURRED);
                }
                break;


            case SERVER_SWITCHED: // Immaterial of the device(same or new )
                manager.appState.setActiveDevice(device);
                manager.connectionStateMachine.sendEvent(ConnectionEvent.ACTIVE_DEVICE_SET);
                break;

            case NO_SERVER_CONNECTED: {
                // A null device is ignored in this state, so no event is sent and the active
                // device is kept.
                if (device != null) {
                    // An unrelated device only triggers SERVER_SWITCH_OCCURRED and is not stored;
                    // when no active device exists yet, the new one is stored and reported as set.
                    if (activeDevice != null && !device.equals(activeDevice) && !isSameServer) {
                        manager.connectionStateMachine.sendEvent(ConnectionEvent.SERVER_SWITCH_OCCURRED);
                    } else {
                        manager.appState.setActiveDevice(device);
                        manager.connectionStateMachine.sendEvent(ConnectionEvent.ACTIVE_DEVICE_SET);
                    }
                }
                break;
            }

            case INIT: {
                // INIT always leaves with one of two events, depending only on whether a device
                // was given.
                if (device != null) {
                    manager.appState.setActiveDevice(device);
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.ACTIVE_DEVICE_SET);
                } else {
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.NO_ACTIVE_DEVICE_SET);
                }
                break;
            }
        }
        // Cleared after every state, including states that no case handles, so the pending flag
        // never outlasts a call to this method.
        manager.networkStateManager.setDeviceChangePending(false);
        return;
    }


    @Override
    public void reload() {
        AppLogger.getInstance().log(Level.WARNING, "---------onNetworkDown called");

        PreferenceStore prefStore = ServiceLocator.get(PreferenceStore.class);
        // local_folder_play defaults to false; unless it is true, playback is stopped before the
        // state machine receives its event.
        if (!prefStore.getBooleanWithDefault("local_folder_play", false)) {
            manager.uiStateController.stopPlayback();
        }

        // Compared with pause, SERVER_IS_ZOMBIE and SERVER_SWITCHED stop waiting here instead of
        // reporting network loss, and SERVER_HEALTH_CHECK reports loss in both methods.
        switch (manager.connectionStateMachine.getState()) {
            case SERVER_UNREACHABLE:
            case SERVER_IS_ZOMBIE:
            case SERVER_SWITCHED:
                manager.connectionStateMachine.sendEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
                break;

            case PINGING_UNREACHABLE_SERVER:
            case SERVER_HEALTH_CHECK:
            case CONNECTED_TO_A_SERVER:
                manager.connectionStateMachine.sendEvent(ConnectionEvent.NETWORK_LOSS_OCCURRED);
                break;

            case INIT:
                manager.connectionStateMachine.sendEvent(ConnectionEvent.NO_ACTIVE_DEVICE_SET);
                break;

            default:
                // Any other state sets the UI status to OFF unconditionally, whereas pause does so
                // only when the network type is None.
                manager.uiStateController.setNetworkStatus(NetworkStatus.OFF);
                break;
        }
    }


    @Override
    public void showProgress() {
        // Acts only while the primary network is up and not changing; otherwise the call does
        // nothing, whatever the state.
        if (manager.sourceHelper.isPrimaryNetworkUp() && !manager.sourceHelper.isPrimaryNetworkChanging()) {
            switch (manager.connectionStateMachine.getState()) {
                case SERVER_UNREACHABLE:
                case SERVER_IS_ZOMBIE:
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
                    break;

                case PINGING_UNREACHABLE_SERVER:
                case CONNECTED_TO_A_SERVER:
                case SERVER_SWITCHED:
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.FOUND_SERVER_UNREACHABLE);
                    break;
            }
        }
    }

    @Override
    public void pause() {
        AppLogger.getInstance().log(Level.WARNING, "-----------tempDetectNetworkSwitch()");

        // Connectivity-dependent screens are closed before playback is stopped and before the
        // state machine receives its event.
        manager.uiStateController.sendCommand(
                BusEvents.UiCommand.CMD_CLOSE_CONNECTIVITY_DEPENDENT_ACTIVITIES, null);

        PreferenceStore prefStore = ServiceLocator.get(PreferenceStore.class);
        if (!prefStore.getBooleanWithDefault("local_folder_play", false)) {
            manager.uiStateController.stopPlayback();
        }

        switch (manager.connectionStateMachine.getState()) {
            case SERVER_UNREACHABLE:
                manager.connectionStateMachine.sendEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
                break;

            case PINGING_UNREACHABLE_SERVER:
            case SERVER_IS_ZOMBIE:
            case SERVER_HEALTH_CHECK:
            case CONNECTED_TO_A_SERVER:
            case SERVER_SWITCHED:
                manager.connectionStateMachine.sendEvent(ConnectionEvent.NETWORK_LOSS_OCCURRED);
                break;

            case INIT:
                manager.connectionStateMachine.sendEvent(ConnectionEvent.NO_ACTIVE_DEVICE_SET);
                break;

            default:
                if (manager.networkMonitor.getNetworkType() == NetworkType.None) {
                    manager.uiStateController.setNetworkStatus(NetworkStatus.OFF);
                }
                break;
        }
    }

    @Override
    public void hideProgress() {
        // Same state mapping as showProgress, but gated on the secondary network instead of the
        // primary.
        if (manager.sourceHelper.isSecondaryNetworkUp() && !manager.sourceHelper.isSecondaryNetworkChanging()) {
            switch (manager.connectionStateMachine.getState()) {
                case SERVER_UNREACHABLE:
                case SERVER_IS_ZOMBIE:
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.STOP_WAITING_FOR_MIRACLES);
                    break;

                case PINGING_UNREACHABLE_SERVER:
                case CONNECTED_TO_A_SERVER:
                case SERVER_SWITCHED:
                    manager.connectionStateMachine.sendEvent(ConnectionEvent.FOUND_SERVER_UNREACHABLE);
                    break;
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
				// A CumulusDevice skips the ping and reports FOUND_WAN_CUMULUS_UNREACHABLE at
				// once; any other device, or a null one (which fails instanceof), is pinged first.
				if (loading) {
						Device2 activeDevice = manager.appState.getActiveDevice();
						if (activeDevice instanceof CumulusDevice) {
								manager.connectionStateMachine.sendEvent(ConnectionEvent.FOUND_WAN_CUMULUS_UNREACHABLE);
						} else {
								setFilter(FailureReason.unreachable);
						}
				} else {
						// false skips the ping and applies the unreachable handling immediately.
						handleUnreachable();
				}
    }

    @Override
    public void resume() {
        // Only the two unreachable states react here; PingManager is reset before SERVER_REACHED
        // is sent.
        switch (manager.connectionStateMachine.getState()) {
            case SERVER_UNREACHABLE:
            case PINGING_UNREACHABLE_SERVER:
                PingManager.reset();
                manager.connectionStateMachine.sendEvent(ConnectionEvent.SERVER_REACHED);
                break;
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // true confirms with a ping tagged zombie and reacts only if the ping fails; false applies
        // the zombie handling without pinging.
        if (refreshing) {
            setFilter(FailureReason.zombie);
        } else {
            handleZombie();
        }
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Same pattern as setRefreshing, using databaseError and its handler.
        if (selectable) {
            setFilter(FailureReason.databaseError);
        } else {
            handleDatabaseError();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Same pattern as setRefreshing, using malformedResponse, whose handler ends in the
        // unreachable handling.
        if (enabled) {
            setFilter(FailureReason.malformedResponse);
        } else {
            handleMalformedResponse();
        }
    }

    @Override
    public Device2 getItemList() {
        return manager.appState.getActiveDevice();
    }

    @Override
    public void setFilter(FailureReason reason) {
            // A successful result only logs. A failure is routed by the failureReason that the
            // callback receives, not by the reason passed in. If startWithTimeout throws
            // PingException, no handler runs and the state is unchanged.
            try {
                PingManager.startWithTimeout(new PingManager.PingCallback() {
                    @Override
                    public void onPingResult(boolean isValid, FailureReason failureReason) {
                        if (isValid) {
                            // SMS service is up, we don't need to react on a response.
                            AppLogger.getInstance().log(Level.WARNING,
                                    "SMS service status has finally responded on ping");

                        }
                        else {
                            AppLogger.getInstance().log(Level.SEVERE, "SMS service status ping failed");
                            // A null reason, like the default case, falls back to the unreachable
                            // handling.
                            if (failureReason != null) {
                                switch (failureReason) {
                                    case unreachable:
                                        handleUnreachable();
                                        break;
                                    case zombie:
                                        handleZombie();
                                        break;
                                    case databaseError:
                                        handleDatabaseError();
                                        break;
                                    case malformedResponse:
                                        handleMalformedResponse();
                                        break;
                                    default:
                                        handleUnreachable();
                                        break;
                                }
                            }
                            else {
                                handleUnreachable();
                            }
                        }
                    }
                }, PING_TIMEOUT, reason);
            } catch (PingManager.PingException e) {
                // ignored
            }
    }

    private void handleUnreachable() {
        // SERVER_UNREACHABLE only notifies the notification center and sends no event; the other
        // three states send FOUND_SERVER_UNREACHABLE, and any other state is ignored.
        switch (manager.connectionStateMachine.getState()) {
            case SERVER_UNREACHABLE:
                manager.notificationCenter.onServerUnreachable();
                break;

            case PINGING_UNREACHABLE_SERVER:
                manager.connectionStateMachine.sendEvent(ConnectionEvent.FOUND_SERVER_UNREACHABLE);
                break;

            case CONNECTED_TO_A_SERVER:
            case SERVER_SWITCHED:
                manager.connectionStateMachine.sendEvent(ConnectionEvent.FOUND_SERVER_UNREACHABLE);
                break;
        }
    }

    private void handleZombie() {
        switch (manager.connectionStateMachine.getState()) {
            case PINGING_UNREACHABLE_SERVER:
            case CONNECTED_TO_A_SERVER: {
                // The event is sent before the SMS-down flag is set on the active device, and only
                // from these two states.
                manager.connectionStateMachine.sendEvent(ConnectionEvent.FOUND_ZOMBIE_SERVER);

                Device2 activeDevice = manager.appState.getActiveDevice();
                if (activeDevice != null) {
                    // Mark the SMS service of the active device as down.
                    if (activeDevice instanceof CumulusDevice) {
                        ((CumulusDevice) activeDevice).setSmsServiceDown(true);
                    } else if (activeDevice instanceof UPnPDevice) {
                        // A UPnPDevice is marked only when isLocalCumulus is true; other device
                        // types are left unchanged.
                        UPnPDevice device = (UPnPDevice)activeDevice;
                        if(device.isLocalCumulus()) {
                            device.setSmsServiceDown(true);
                        }
                    }
                }
            }
        }
    }

    private void handleDatabaseError() {
        // states are matched by their ordinal
        switch (manager.connectionStateMachine.getState().ordinal()) {
            // Ordinals follow the declaration order of the state enum, so reordering or inserting
            // its constants changes which states send FOUND_DB_OR_HDD_FAILURE.
            case 1:
            case 3:
            case 6:
            case 7: {
								// Report the database or disk failure
								manager.connectionStateMachine.sendEvent(ConnectionEvent.FOUND_DB_OR_HDD_FAILURE);
            }
        }
    }

    private void handleMalformedResponse() {
        // A malformed response gets exactly the unreachable handling, in every state.
        handleUnreachable();
    }
}
