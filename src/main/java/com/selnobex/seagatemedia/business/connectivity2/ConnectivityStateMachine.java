package com.selnobex.seagatemedia.business.connectivity2;

import android.os.Handler;

import com.selnobex.seagatemedia.business.listing.HandlerNotifier;
import com.selnobex.seagatemedia.business.listing.StateListener;
import com.selnobex.seagatemedia.business.listing.StateMachine;
import com.selnobex.seagatemedia.business.listing.TransitionTable;

/**
 * Connectivity state machine whose state listener notifications are delivered through the given
 * Android Handler.
 */
public class ConnectivityStateMachine extends StateMachine<ConnectivityEvent, ConnectivityState> {

    public ConnectivityStateMachine(Handler notifierHandler, StateListener contextListener) {
        this(notifierHandler, new ConnectivityTransitionTable(), contextListener);
    }

    /**
     * Accepts any transition table, so a different table can replace ConnectivityTransitionTable.
     */
    public ConnectivityStateMachine(Handler notifierHandler,
                                    TransitionTable transitionTable,
                                    StateListener contextListener) {
        super(new HandlerNotifier(notifierHandler),
              transitionTable,
              contextListener);

        // The machine starts in NONE with NOT_SET, and nothing happens until notifyHost is called.
        lastEvent = ConnectivityEvent.NOT_SET;
        currentState = ConnectivityState.NONE;
    }

    /**
     * Fires NEW_INSTANCE, the only event that leaves NONE, which moves the machine to INIT.
     */
    public void notifyHost() {
        handleEvent(ConnectivityEvent.NEW_INSTANCE);
    }
}
