/*
 * Event-driven machine: each event is looked up in a transition table against the current state,
 * the target gets its handler class, and only a real change is recorded and reported to the host.
 */
package com.selnobex.seagatemedia.business.listing;

import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

/**
 * StateMachine is the base class for all state holders and the one manages the states.
 * @param <SE>
 * @param <SP>
 */
public abstract class StateMachine<SE extends Event, SP extends State> {


    protected SP currentState;
    protected SE lastEvent;

    private StateHost host;
    private TransitionTable transitions;

    /**
     * Registers the listener with the host; subclasses must set currentState before the first
     * event, since both the lookup and the comparison use it.
     */
    public StateMachine(StateHost h, TransitionTable t, StateListener l) {
        host = h;
        transitions = t;
        host.addListener(l);
    }

    /**
     * Synchronized, so concurrent events are applied one at a time.
     */
    public synchronized void handleEvent(SE event) {
        SP nextState = (SP) transitions.nextState(currentState, event);

        if (nextState == null) {
            logInconsistency(event);
            return;
        }

        nextState.setHandlerClass((Class<? extends StateHandler>) transitions.getStateClass(nextState));

        // The handler class is set even when the state does not change; lastEvent and the host see
        // only real changes.
        if (!currentState.equals(nextState)) {
            currentState = nextState;
            lastEvent = event;
            notifyHost();
        }
    }

    public SE getLastEvent() {
        return lastEvent;
    }

    public SP getCurrentState() {
        return currentState;
    }

    private void logInconsistency(Event event) {
        if (currentState != null && event != null) {
            AppLogger.getInstance().log(Level.WARNING, "STATE INCONSISTENCY: " + currentState + " + " + event);
        }
    }

    private void notifyHost() {
        host.changeState(currentState);
    }


}
