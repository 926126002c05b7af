/*
 * Holds the connection machine's whole transition graph and the handler class for each state, in
 * two static maps filled once when the class loads. StateMachine.handleEvent asks nextState where
 * an event leads from the current state, then asks getStateClass for the handler class it installs
 * on that target before switching. A state and event pair missing from the graph yields null,
 * which the machine logs as an inconsistency while keeping its state.
 */
package com.selnobex.seagatemedia.business.connectivity;

import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.listing.TransitionTable;
import com.selnobex.seagatemedia.business.connectionstate.ActiveDeviceChangedState;
import com.selnobex.seagatemedia.business.connectionstate.CommunicationResetState;
import com.selnobex.seagatemedia.business.connectionstate.ConnectingState;
import com.selnobex.seagatemedia.business.connectionstate.DisconnectedState;
import com.selnobex.seagatemedia.business.connectionstate.EmptyState;
import com.selnobex.seagatemedia.business.connectionstate.PotentialHealthCheckState;
import com.selnobex.seagatemedia.business.connectionstate.UnreachableCheckState;
import com.selnobex.seagatemedia.business.connectionstate.UnreachableMediaServerState;
import com.selnobex.seagatemedia.business.connectionstate.ZombieMediaServerState;
import com.selnobex.seagatemedia.business.connectionstate.ZombieServerState;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * ConnectionTransitions contains the transition events for all the states.
 *
 */
public class ConnectionTransitions implements TransitionTable<ConnectionState, ConnectionEvent> {

    /**
     * Outer key is the state the machine is in, inner key the event received, value the state it
     * moves to; being static, every instance of this class reads the same graph.
     */
    public static HashMap<ConnectionState, HashMap<ConnectionEvent, ConnectionState>> transitions = new HashMap<ConnectionState, HashMap<ConnectionEvent, ConnectionState>>();
    /**
     * Handler class per state; each of the eleven ConnectionState values gets an entry below.
     */
    public static HashMap<ConnectionState, Class<? extends StateHandler>> stateClasses = new HashMap<ConnectionState, Class<? extends StateHandler>>();

    /**
     * Static constructor to initialize the state.
     * */
    static {
        // NONE accepts only NEW_INSTANCE, which ConnectionStateMachine.initialize sends, so the
        // first event that succeeds from NONE leads to INIT.
        HashMap<ConnectionEvent, ConnectionState> none = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.NONE, none);
        none.put(ConnectionEvent.NEW_INSTANCE, ConnectionState.INIT);

        // From INIT the machine moves on according to whether an active device is set, or to
        // SERVER_SWITCHED on a server switch; any other event is rejected.
        HashMap<ConnectionEvent, ConnectionState> init = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.INIT, init);
        init.put(ConnectionEvent.NO_ACTIVE_DEVICE_SET, ConnectionState.NO_SERVER_CONNECTED);
        init.put(ConnectionEvent.ACTIVE_DEVICE_SET, ConnectionState.CONNECTED_TO_A_SERVER);
        init.put(ConnectionEvent.SERVER_SWITCH_OCCURRED, ConnectionState.SERVER_SWITCHED);

        // CONNECTED_TO_A_SERVER is the hub: each problem event leaves it for its own state, and
        // each of those seven states has an event leading back here, such as SERVER_REACHED or
        // RETRY_AFTER_HEALTH_CHECK.
        HashMap<ConnectionEvent, ConnectionState> connectedServer = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.CONNECTED_TO_A_SERVER, connectedServer);
        connectedServer.put(ConnectionEvent.JOIN_OR_DISCONNECT_OCCURRED, ConnectionState.UNSTABLE_SEAGATE_WIRELESS);
        connectedServer.put(ConnectionEvent.SERVER_SWITCH_OCCURRED, ConnectionState.SERVER_SWITCHED);
        connectedServer.put(ConnectionEvent.NETWORK_LOSS_OCCURRED, ConnectionState.NETWORK_CONNECTION_LOST);
        connectedServer.put(ConnectionEvent.FOUND_SERVER_UNREACHABLE, ConnectionState.SERVER_UNREACHABLE);
        connectedServer.put(ConnectionEvent.FOUND_ZOMBIE_SERVER, ConnectionState.SERVER_IS_ZOMBIE);
        connectedServer.put(ConnectionEvent.FOUND_DB_OR_HDD_FAILURE, ConnectionState.SERVER_HEALTH_CHECK);
        // A WAN finding from here goes to PINGING_UNREACHABLE_SERVER, while the same event while
        // already pinging goes on to SERVER_UNREACHABLE.
        connectedServer.put(ConnectionEvent.FOUND_WAN_CUMULUS_UNREACHABLE, ConnectionState.PINGING_UNREACHABLE_SERVER);

        // SERVER_UNREACHABLE returns here on PING_UNREACHABLE_SERVER, so the two can alternate,
        // e.g. CONNECTED_TO_A_SERVER takes FOUND_WAN_CUMULUS_UNREACHABLE to here,
        // FOUND_SERVER_UNREACHABLE moves to SERVER_UNREACHABLE, PING_UNREACHABLE_SERVER comes back
        // here.
        HashMap<ConnectionEvent, ConnectionState> unreachableServerPing = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.PINGING_UNREACHABLE_SERVER, unreachableServerPing);
        unreachableServerPing.put(ConnectionEvent.SERVER_REACHED, ConnectionState.CONNECTED_TO_A_SERVER);
        unreachableServerPing.put(ConnectionEvent.FOUND_SERVER_UNREACHABLE, ConnectionState.SERVER_UNREACHABLE);
        unreachableServerPing.put(ConnectionEvent.SERVER_SWITCH_OCCURRED, ConnectionState.SERVER_SWITCHED);
        unreachableServerPing.put(ConnectionEvent.NETWORK_LOSS_OCCURRED, ConnectionState.NETWORK_CONNECTION_LOST);
        unreachableServerPing.put(ConnectionEvent.FOUND_DB_OR_HDD_FAILURE, ConnectionState.SERVER_HEALTH_CHECK);
        unreachableServerPing.put(ConnectionEvent.FOUND_WAN_CUMULUS_UNREACHABLE,
                ConnectionState.SERVER_UNREACHABLE);
        unreachableServerPing.put(ConnectionEvent.FOUND_ZOMBIE_SERVER, ConnectionState.SERVER_IS_ZOMBIE);

        // Row for NO_SERVER_CONNECTED; only an active device being set or a server switch leaves
        // it, and besides INIT it is reached from NETWORK_CONNECTION_LOST, SERVER_UNREACHABLE and
        // SERVER_IS_ZOMBIE on STOP_WAITING_FOR_MIRACLES.
        HashMap<ConnectionEvent, ConnectionState> waitingForServer = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.NO_SERVER_CONNECTED, waitingForServer);
        waitingForServer.put(ConnectionEvent.ACTIVE_DEVICE_SET, ConnectionState.CONNECTED_TO_A_SERVER);
        waitingForServer.put(ConnectionEvent.SERVER_SWITCH_OCCURRED, ConnectionState.SERVER_SWITCHED);

        // UNSTABLE_SEAGATE_WIRELESS has a single exit, so any event other than
        // JOIN_OR_DISCONNECT_COMPLETED, even NETWORK_LOSS_OCCURRED, is logged as an inconsistency
        // and the machine stays put.
        HashMap<ConnectionEvent, ConnectionState> unstableSeagateWireless = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.UNSTABLE_SEAGATE_WIRELESS, unstableSeagateWireless);
        unstableSeagateWireless.put(ConnectionEvent.JOIN_OR_DISCONNECT_COMPLETED, ConnectionState.CONNECTED_TO_A_SERVER);

        // Row for NETWORK_CONNECTION_LOST, which six states reach on NETWORK_LOSS_OCCURRED.
        HashMap<ConnectionEvent, ConnectionState> networkConnectionLost = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.NETWORK_CONNECTION_LOST, networkConnectionLost);
        networkConnectionLost.put(ConnectionEvent.ACTIVE_DEVICE_RECOVERED, ConnectionState.CONNECTED_TO_A_SERVER);
        networkConnectionLost.put(ConnectionEvent.SERVER_SWITCH_OCCURRED, ConnectionState.SERVER_SWITCHED);
        networkConnectionLost.put(ConnectionEvent.STOP_WAITING_FOR_MIRACLES, ConnectionState.NO_SERVER_CONNECTED);

        // SERVER_SWITCHED has no SERVER_SWITCH_OCCURRED entry of its own, so a second switch
        // before ACTIVE_DEVICE_CHANGED is rejected; no row maps an event back to the state it
        // belongs to.
        HashMap<ConnectionEvent, ConnectionState> serverSwitched = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.SERVER_SWITCHED, serverSwitched);
        serverSwitched.put(ConnectionEvent.ACTIVE_DEVICE_CHANGED, ConnectionState.CONNECTED_TO_A_SERVER);
        serverSwitched.put(ConnectionEvent.NETWORK_LOSS_OCCURRED, ConnectionState.NETWORK_CONNECTION_LOST);
        serverSwitched.put(ConnectionEvent.FOUND_SERVER_UNREACHABLE, ConnectionState.SERVER_UNREACHABLE);
        serverSwitched.put(ConnectionEvent.FOUND_DB_OR_HDD_FAILURE, ConnectionState.SERVER_HEALTH_CHECK);

        HashMap<ConnectionEvent, ConnectionState> unreachableServer = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.SERVER_UNREACHABLE, unreachableServer);
        unreachableServer.put(ConnectionEvent.SERVER_REACHED, ConnectionState.CONNECTED_TO_A_SERVER);
        unreachableServer.put(ConnectionEvent.PING_UNREACHABLE_SERVER, ConnectionState.PINGING_UNREACHABLE_SERVER);
        unreachableServer.put(ConnectionEvent.STOP_WAITING_FOR_MIRACLES, ConnectionState.NO_SERVER_CONNECTED);
        unreachableServer.put(ConnectionEvent.SERVER_SWITCH_OCCURRED, ConnectionState.SERVER_SWITCHED);
        unreachableServer.put(ConnectionEvent.NETWORK_LOSS_OCCURRED, ConnectionState.NETWORK_CONNECTION_LOST);
        unreachableServer.put(ConnectionEvent.FOUND_DB_OR_HDD_FAILURE, ConnectionState.SERVER_HEALTH_CHECK);

        // Row for SERVER_IS_ZOMBIE; SERVER_RESURRECTED is its way back to CONNECTED_TO_A_SERVER,
        // and PING_UNREACHABLE_SERVER hands it to the ping state.
        HashMap<ConnectionEvent, ConnectionState> serverResurrected = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.SERVER_IS_ZOMBIE, serverResurrected);
        serverResurrected.put(ConnectionEvent.PING_UNREACHABLE_SERVER, ConnectionState.PINGING_UNREACHABLE_SERVER);
        serverResurrected.put(ConnectionEvent.SERVER_RESURRECTED, ConnectionState.CONNECTED_TO_A_SERVER);
        serverResurrected.put(ConnectionEvent.STOP_WAITING_FOR_MIRACLES, ConnectionState.NO_SERVER_CONNECTED);
        serverResurrected.put(ConnectionEvent.SERVER_SWITCH_OCCURRED, ConnectionState.SERVER_SWITCHED);
        serverResurrected.put(ConnectionEvent.NETWORK_LOSS_OCCURRED, ConnectionState.NETWORK_CONNECTION_LOST);
        serverResurrected.put(ConnectionEvent.FOUND_DB_OR_HDD_FAILURE, ConnectionState.SERVER_HEALTH_CHECK);

        // Row for SERVER_HEALTH_CHECK, reached from five states on FOUND_DB_OR_HDD_FAILURE; other
        // findings such as FOUND_ZOMBIE_SERVER are rejected while in it.
        HashMap<ConnectionEvent, ConnectionState> dbordoaFailurePort = new HashMap<ConnectionEvent, ConnectionState>();
        transitions.put(ConnectionState.SERVER_HEALTH_CHECK, dbordoaFailurePort);
        dbordoaFailurePort.put(ConnectionEvent.RETRY_AFTER_HEALTH_CHECK, ConnectionState.CONNECTED_TO_A_SERVER);
        dbordoaFailurePort.put(ConnectionEvent.SERVER_SWITCH_OCCURRED, ConnectionState.SERVER_SWITCHED);
        dbordoaFailurePort.put(ConnectionEvent.NETWORK_LOSS_OCCURRED, ConnectionState.NETWORK_CONNECTION_LOST);

        
        // NONE uses the base StateHandler, whose onEnter chain ends in an empty onStateChanged, so
        // entering it does nothing; each other state gets its own subclass here.
        stateClasses.put(ConnectionState.NONE, StateHandler.class);
        stateClasses.put(ConnectionState.INIT, EmptyState.class);
        stateClasses.put(ConnectionState.NO_SERVER_CONNECTED, ZombieServerState.class);
        stateClasses.put(ConnectionState.CONNECTED_TO_A_SERVER, ConnectingState.class);
        stateClasses.put(ConnectionState.NETWORK_CONNECTION_LOST, DisconnectedState.class);
        stateClasses.put(ConnectionState.UNSTABLE_SEAGATE_WIRELESS, CommunicationResetState.class);
        stateClasses.put(ConnectionState.SERVER_SWITCHED, ActiveDeviceChangedState.class);
        stateClasses.put(ConnectionState.SERVER_UNREACHABLE, UnreachableMediaServerState.class);
        stateClasses.put(ConnectionState.PINGING_UNREACHABLE_SERVER, UnreachableCheckState.class);
        stateClasses.put(ConnectionState.SERVER_IS_ZOMBIE, ZombieMediaServerState.class);
        stateClasses.put(ConnectionState.SERVER_HEALTH_CHECK, PotentialHealthCheckState.class);
       
    }

    @Override
    public ConnectionState nextState(ConnectionState currentState, ConnectionEvent event) {


        // Logged for every lookup, including those that end up rejected.
        AppLogger.getInstance().log(Level.INFO, "Current state for [COMMUNICATION] is: " + currentState + ", exiting through event: " + event);
        // Every state has a row, so this finds a map whenever currentState is non-null.
        HashMap<ConnectionEvent, ConnectionState> current = transitions.get(currentState);

        // An event the row lacks yields null rather than a state; StateMachine.handleEvent treats
        // null as a rejected event and keeps its current state.
        if (!current.containsKey(event)) {
            return null;
        }

        return current.get(event);
    }

    @Override
    public Class<? extends StateHandler> getStateClass(ConnectionState nextState) {
        // StateMachine passes the result straight to the target state's setHandlerClass, so this
        // pairing decides which handler that state's enter runs.
        return stateClasses.get(nextState);
    }


}
