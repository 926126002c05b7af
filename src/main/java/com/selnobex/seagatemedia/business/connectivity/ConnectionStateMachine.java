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
}
