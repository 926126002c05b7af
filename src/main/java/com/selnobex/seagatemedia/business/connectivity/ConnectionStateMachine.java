package com.selnobex.seagatemedia.business.connectivity;

import android.os.Handler;

import com.selnobex.seagatemedia.business.listing.HandlerNotifier;
import com.selnobex.seagatemedia.business.listing.StateListener;
import com.selnobex.seagatemedia.business.listing.StateMachine;
import com.selnobex.seagatemedia.business.listing.TransitionTable;

/**
 * State machine for the connection to the server.
 */
public class ConnectionStateMachine extends StateMachine<ConnectionEvent, ConnectionState> {



    public ConnectionStateMachine(Handler handler, StateListener listener) {
        this(handler, new ConnectionTransitions(), listener);
    }

    public ConnectionStateMachine(Handler handler, TransitionTable transitionTable, StateListener listener) {
        super(new HandlerNotifier(handler), transitionTable, listener);
        this.handler = handler;
        // Set after super() and before any event, since handleEvent compares against currentState.
        this.lastEvent = ConnectionEvent.NOT_SET;
        this.currentState = ConnectionState.NONE;
    }

    /**
     * initialize the state machine.
     */
    public void initialize() {
        // Moves NONE to INIT. A second call is rejected and logged, because INIT has no
        // NEW_INSTANCE row.
        handleEvent(ConnectionEvent.NEW_INSTANCE);
    }

    private final Handler handler;

    /** Starts the machine, as BusinessManager.stopControllers does. */
    public void notifyHost() {
        initialize();
    }

    /** Handles the event at once, on the caller's thread. */
    public void sendEvent(ConnectionEvent event) {
        handleEvent(event);
    }

    public void handleConnectionEvent(ConnectionEvent event) {
        handleEvent(event);
    }

    /** Queues the event on the machine's handler, so a state handler can send one without nesting. */
    public void postEvent(final ConnectionEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleEvent(event);
            }
        });
    }

    public ConnectionState getState() {
        return getCurrentState();
    }

    public ConnectionState getConnectionState() {
        return getCurrentState();
    }

    public ConnectionEvent getEvent() {
        return getLastEvent();
    }
}
