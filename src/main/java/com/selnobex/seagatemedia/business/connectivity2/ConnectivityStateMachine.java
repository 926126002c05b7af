/*
 * Binds the generic StateMachine to connectivity events and states. The machine starts in NONE
 * with NOT_SET as its last event, and it delivers notifications through a HandlerNotifier on the
 * given Android Handler. Events are either handled at once on the caller's thread or posted to
 * that same Handler. The getters are aliases over the base class's current state and last event.
 */
package com.selnobex.seagatemedia.business.connectivity2;

import android.os.Handler;

import com.selnobex.seagatemedia.business.listing.HandlerNotifier;
import com.selnobex.seagatemedia.business.listing.StateListener;
import com.selnobex.seagatemedia.business.listing.StateMachine;
import com.selnobex.seagatemedia.business.listing.TransitionTable;

public class ConnectivityStateMachine extends StateMachine<ConnectivityEvent, ConnectivityState> {

    public ConnectivityStateMachine(Handler notifierHandler, StateListener contextListener) {
        // Uses the static connectivity table. The three-argument form lets a different table be
        // injected.
        this(notifierHandler, new ConnectivityTransitionTable(), contextListener);
    }

    public ConnectivityStateMachine(Handler notifierHandler,
                                    TransitionTable transitionTable,
                                    StateListener contextListener) {
        super(new HandlerNotifier(notifierHandler),
              transitionTable,
              contextListener);
        this.handler = notifierHandler;

        // Assigned after super, so the machine always starts in NONE whatever table is passed.
        // With the default table, only NEW_INSTANCE (sent by notifyHost) can move it out of NONE.
        lastEvent = ConnectivityEvent.NOT_SET;
        currentState = ConnectivityState.NONE;
    }

    public void notifyHost() {
        handleEvent(ConnectivityEvent.NEW_INSTANCE);
    }

    private final Handler handler;

    /** Handles the event at once, on the caller's thread. */
    public void fireEvent(ConnectivityEvent event) {
        handleEvent(event);
    }

    /**
     * Same as fireEvent: both run handleEvent synchronously.
     */
    public void handleConnectivityEvent(ConnectivityEvent event) {
        handleEvent(event);
    }

    /** Queues the event on the machine's handler, so a state handler can send one without nesting. */
    public void postEvent(final ConnectivityEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleEvent(event);
            }
        });
    }

    public ConnectivityState getState() {
        return getCurrentState();
    }

    /**
     * Alias of getState.
     */
    public ConnectivityState getConnectivityState() {
        return getCurrentState();
    }

    public ConnectivityEvent getCurrentEvent() {
        return getLastEvent();
    }

    /**
     * Returns the last event handled, the same value as getCurrentEvent.
     */
    public ConnectivityEvent getDiscoveryResult() {
        return getLastEvent();
    }
}
