/*
 * Defines the connectivity state machine as two static maps, filled once in a static initializer.
 * One maps each state to a table from event to next state; the other maps each state to the
 * StateHandler class run on entry. nextState logs the pair and then looks it up, returning null
 * when the event has no transition from that state. getStateClass returns the mapped handler
 * class, or null. Both maps are public, static and mutable, so every instance reads the same
 * tables and any change affects all machines.
 */
package com.selnobex.seagatemedia.business.connectivity2;

import com.selnobex.seagatemedia.business.connectivity.states.ApStabilizer;
import com.selnobex.seagatemedia.business.connectivity.states.CloseActivitiesState;
import com.selnobex.seagatemedia.business.connectivity.states.DetermineConnectionState;
import com.selnobex.seagatemedia.business.connectivity.states.DetermineNetworkState;
import com.selnobex.seagatemedia.business.connectivity.states.DeviceSelectionState;
import com.selnobex.seagatemedia.business.connectivity.states.FinalConnectivityState;
import com.selnobex.seagatemedia.business.connectivity.states.InitializedState;
import com.selnobex.seagatemedia.business.connectivity.states.MobileDataState;
import com.selnobex.seagatemedia.business.connectivity.states.ObtainConnectionDataState;
import com.selnobex.seagatemedia.business.connectivity.states.ResetDeviceState;
import com.selnobex.seagatemedia.business.connectivity.states.SwitchActiveDeviceState;
import com.selnobex.seagatemedia.business.connectivity.states.WifiConnectionListener;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.listing.TransitionTable;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.HashMap;
import java.util.logging.Level;

public class ConnectivityTransitionTable
        implements TransitionTable<ConnectivityState, ConnectivityEvent> {

    /**
     * The outer key is the state being left and the inner key is the event. A missing inner entry
     * makes nextState return null.
     */
    public static HashMap<ConnectivityState, HashMap<ConnectivityEvent, ConnectivityState>>
            transitions =
            new HashMap<>();

    /**
     * Gives the handler class for a state. ConnectivityState keeps its own handlerClass field, so
     * a caller has to copy these values across for them to take effect.
     */
    public static HashMap<ConnectivityState, Class<? extends StateHandler>>
            handlerClasses =
            new HashMap<>();

    static {
        // One variable is reused per block. Each block registers a fresh map under its state and
        // then fills it, so the order of puts inside a block does not matter.
        HashMap<ConnectivityEvent, ConnectivityState>
                nextState;

        // NONE
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.NONE, nextState);
        // NEW_INSTANCE is the only way out of NONE.
        nextState.put(ConnectivityEvent.NEW_INSTANCE, ConnectivityState.INIT);

        // INIT
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.INIT, nextState);
        // INIT leaves only on INITIALIZED, which leads into connectivity determination.
        nextState.put(ConnectivityEvent.INITIALIZED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // UNDETERMINED_CONNECTIVITY
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.UNDETERMINED_CONNECTIVITY, nextState);
        // UNDETERMINED_CONNECTIVITY is the hub. The three DETERMINED_* events pick the branch, and
        // most other rows return here on POTENTIAL_CONNECTIVITY_CHANGE: nine of the thirteen rows
        // do.
        nextState.put(ConnectivityEvent.DETERMINED_NOT_CONNECTED,
                      ConnectivityState.NOT_CONNECTED_TO_A_NETWORK);
        nextState.put(ConnectivityEvent.DETERMINED_WIFI_CONNECTED,
                      ConnectivityState.WIFI_CONNECTED);
        nextState.put(ConnectivityEvent.DETERMINED_MOBILE_CONNECTED,
                      ConnectivityState.MOBILE_CONNECTED);

        // NOT_CONNECTED_TO_A_NETWORK
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.NOT_CONNECTED_TO_A_NETWORK, nextState);
        // With no network, the machine only waits. A login change or a connectivity change
        // restarts determination.
        nextState.put(ConnectivityEvent.TAPPIN_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.CUMULUS_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // WIFI_CONNECTED
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.WIFI_CONNECTED, nextState);
        // Wifi reaches READY_FOR_CONNECTION only on WIFI_READY_FOR_ACCESS; this row has no FOUND_*
        // entries.
        nextState.put(ConnectivityEvent.WIFI_READY_FOR_ACCESS,
                      ConnectivityState.READY_FOR_CONNECTION);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // READY_FOR_CONNECTION
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.READY_FOR_CONNECTION, nextState);
        // All three FOUND_* events lead to the same state, so the kind of connection is not kept
        // in the state. The machine's last event (getDiscoveryResult) still tells them apart.
        nextState.put(ConnectivityEvent.FOUND_DIRECT_CONNECTION,
                      ConnectivityState.AVAILABLE_DEVICES_OBTAINED);
        nextState.put(ConnectivityEvent.FOUND_ROUTER_CONNECTION,
                      ConnectivityState.AVAILABLE_DEVICES_OBTAINED);
        nextState.put(ConnectivityEvent.FOUND_MOBILE_CONNECTION,
                      ConnectivityState.AVAILABLE_DEVICES_OBTAINED);
        nextState.put(ConnectivityEvent.DETERMINED_NOT_CONNECTED,
                      ConnectivityState.NOT_CONNECTED_TO_A_NETWORK);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // AVAILABLE_DEVICES_OBTAINED
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.AVAILABLE_DEVICES_OBTAINED, nextState);
        // RESCAN_NETWORK and both login-change events restart determination from here.
        // NOT_CONNECTED_TO_A_SERVER, ACTIVE_DEVICE_SET and OBTAIN_REMOTE_CONNECTION do the same.
        nextState.put(ConnectivityEvent.RESCAN_NETWORK,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.TAPPIN_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.CUMULUS_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        // Device switching is reachable from here and from ACTIVE_DEVICE_SET.
        nextState.put(ConnectivityEvent.SWITCH_ACTIVE_DEVICE,
                      ConnectivityState.SWITCHED_ACTIVE_DEVICE);
        nextState.put(ConnectivityEvent.START_USING_ACTIVE_DEVICE,
                      ConnectivityState.ACTIVE_DEVICE_SET);
        // Two different events land in NOT_CONNECTED_TO_A_SERVER; only the last event
        // distinguishes them.
        nextState.put(ConnectivityEvent.NO_SERVER_SELECTED_BY_USER,
                      ConnectivityState.NOT_CONNECTED_TO_A_SERVER);
        nextState.put(ConnectivityEvent.NO_DIRECT_DEVICE_FOUND,
                      ConnectivityState.NOT_CONNECTED_TO_A_SERVER);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // NOT_CONNECTED_TO_A_SERVER
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.NOT_CONNECTED_TO_A_SERVER, nextState);
        nextState.put(ConnectivityEvent.RESCAN_NETWORK,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.TAPPIN_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.CUMULUS_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        // Granting mobile data permission here skips determination and returns straight to
        // READY_FOR_CONNECTION.
        nextState.put(ConnectivityEvent.MOBILE_DATA_PERMISSION_GRANTED,
                      ConnectivityState.READY_FOR_CONNECTION);
        // A device can still be started without a server connection, going directly to
        // ACTIVE_DEVICE_SET.
        nextState.put(ConnectivityEvent.START_USING_ACTIVE_DEVICE,
                      ConnectivityState.ACTIVE_DEVICE_SET);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // MOBILE_CONNECTED
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.MOBILE_CONNECTED, nextState);
        nextState.put(ConnectivityEvent.MOBILE_DATA_PERMISSION_GRANTED,
                      ConnectivityState.READY_FOR_CONNECTION);
        // Unlike in every other row that has them, login changes from MOBILE_CONNECTED go to
        // READY_FOR_CONNECTION instead of restarting determination.
        nextState.put(ConnectivityEvent.TAPPIN_LOGIN_STATUS_CHANGED,
                      ConnectivityState.READY_FOR_CONNECTION);
        nextState.put(ConnectivityEvent.CUMULUS_LOGIN_STATUS_CHANGED,
                      ConnectivityState.READY_FOR_CONNECTION);
        // Denial leads to NOT_CONNECTED_TO_A_SERVER, where a later MOBILE_DATA_PERMISSION_GRANTED
        // still reaches READY_FOR_CONNECTION.
        nextState.put(ConnectivityEvent.MOBILE_DATA_PERMISSION_DENIED,
                      ConnectivityState.NOT_CONNECTED_TO_A_SERVER);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // ACTIVE_DEVICE_SET
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.ACTIVE_DEVICE_SET, nextState);
        // From ACTIVE_DEVICE_SET, AP instability detours through UNSTABLE_AP, which returns here
        // only on AP_STABILIZED.
        nextState.put(ConnectivityEvent.AP_CHANGE_INSTABILITY,
                      ConnectivityState.UNSTABLE_AP);
        nextState.put(ConnectivityEvent.SWITCH_ACTIVE_DEVICE,
                      ConnectivityState.SWITCHED_ACTIVE_DEVICE);
        nextState.put(ConnectivityEvent.RESCAN_NETWORK,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.TAPPIN_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.CUMULUS_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // SWITCHED_ACTIVE_DEVICE
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.SWITCHED_ACTIVE_DEVICE, nextState);
        nextState.put(ConnectivityEvent.START_USING_ACTIVE_DEVICE,
                      ConnectivityState.ACTIVE_DEVICE_SET);
        // SWITCHED_ACTIVE_DEVICE and OBTAIN_REMOTE_CONNECTION form a loop. SWITCHED_ACTIVE_DEVICE
        // leaves only through START_USING_ACTIVE_DEVICE, START_USING_REMOTE_DEVICE,
        // REMOTE_DEVICE_UNAVAILABLE, START_OBTAINING_CONNECTION_DATA or a connectivity change.
        nextState.put(ConnectivityEvent.START_OBTAINING_CONNECTION_DATA,
                      ConnectivityState.OBTAIN_REMOTE_CONNECTION);
        nextState.put(ConnectivityEvent.START_USING_REMOTE_DEVICE,
                      ConnectivityState.ACTIVE_DEVICE_SET);
        // An unavailable remote device still ends in ACTIVE_DEVICE_SET, the same as a successful
        // start.
        nextState.put(ConnectivityEvent.REMOTE_DEVICE_UNAVAILABLE,
                      ConnectivityState.ACTIVE_DEVICE_SET);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // UNSTABLE_AP
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.UNSTABLE_AP, nextState);
        // UNSTABLE_AP has a single exit and no POTENTIAL_CONNECTIVITY_CHANGE entry, so any other
        // event there makes nextState return null.
        nextState.put(ConnectivityEvent.AP_STABILIZED,
                      ConnectivityState.ACTIVE_DEVICE_SET);

        // OBTAIN_REMOTE_CONNECTION
        nextState = new HashMap<>();
        transitions.put(ConnectivityState.OBTAIN_REMOTE_CONNECTION, nextState);
        // Obtained and not-available data both return to SWITCHED_ACTIVE_DEVICE; the last event
        // records which one happened.
        nextState.put(ConnectivityEvent.CONNECTION_DATA_OBTAINED,
                      ConnectivityState.SWITCHED_ACTIVE_DEVICE);
        nextState.put(ConnectivityEvent.CONNECTION_DATA_NOT_AVAILABLE,
                      ConnectivityState.SWITCHED_ACTIVE_DEVICE);
        // A new SWITCH_ACTIVE_DEVICE while data is being obtained also goes back to the switch
        // state.
        nextState.put(ConnectivityEvent.SWITCH_ACTIVE_DEVICE,
                      ConnectivityState.SWITCHED_ACTIVE_DEVICE);
        nextState.put(ConnectivityEvent.RESCAN_NETWORK,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.TAPPIN_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.CUMULUS_LOGIN_STATUS_CHANGED,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);
        nextState.put(ConnectivityEvent.POTENTIAL_CONNECTIVITY_CHANGE,
                      ConnectivityState.UNDETERMINED_CONNECTIVITY);

        // state to handler class set-up
        handlerClasses.put(ConnectivityState.NONE, StateHandler.class);
        // Each state from here maps to its entry handler. NONE, just above, gets the plain
        // StateHandler, the same class ConnectivityState starts with.
        handlerClasses.put(ConnectivityState.INIT, InitializedState.class);
        handlerClasses.put(ConnectivityState.UNDETERMINED_CONNECTIVITY,
                           DetermineNetworkState.class);
        handlerClasses.put(ConnectivityState.NOT_CONNECTED_TO_A_NETWORK,
                           CloseActivitiesState.class);
        handlerClasses.put(ConnectivityState.WIFI_CONNECTED, WifiConnectionListener.class);
        handlerClasses.put(ConnectivityState.MOBILE_CONNECTED, MobileDataState.class);
        handlerClasses.put(ConnectivityState.READY_FOR_CONNECTION,
                           DetermineConnectionState.class);
        handlerClasses.put(ConnectivityState.NOT_CONNECTED_TO_A_SERVER, ResetDeviceState.class);
        handlerClasses.put(ConnectivityState.AVAILABLE_DEVICES_OBTAINED,
                           DeviceSelectionState.class);
        handlerClasses.put(ConnectivityState.ACTIVE_DEVICE_SET, FinalConnectivityState.class);
        handlerClasses.put(ConnectivityState.SWITCHED_ACTIVE_DEVICE,
                           SwitchActiveDeviceState.class);
        handlerClasses.put(ConnectivityState.UNSTABLE_AP, ApStabilizer.class);
        handlerClasses.put(ConnectivityState.OBTAIN_REMOTE_CONNECTION,
                           ObtainConnectionDataState.class);
    }

    @Override
    public ConnectivityState nextState(ConnectivityState currentState,
                                       ConnectivityEvent event) {
        // Logging happens before the lookup, so every attempted event is logged, including those
        // with no transition.
        AppLogger.getInstance()
                 .log(Level.INFO,
                      "Current state for [CONNECTIVITY] is: " + currentState +
                      ", exiting through event: " + event);
        // A state without a row would give a null inner map here, so nextState must be called only
        // with a state registered in the table.
        HashMap<ConnectivityEvent, ConnectivityState> nextState =
                transitions.get(currentState);

        // Returns null rather than the current state when the event has no entry. For example,
        // WIFI_CONNECTED with RESCAN_NETWORK gives null, while WIFI_CONNECTED with
        // WIFI_READY_FOR_ACCESS gives READY_FOR_CONNECTION.
        return nextState.containsKey(event) ? nextState.get(event) : null;
    }

    @Override
    public Class<? extends StateHandler> getStateClass(ConnectivityState state) {
        // Returns null for a state with no handler entry.
        return handlerClasses.get(state);
    }
}
