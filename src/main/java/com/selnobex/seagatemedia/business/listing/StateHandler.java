package com.selnobex.seagatemedia.business.listing;

/**
 * Base class for the handler of a state.
 */
public class StateHandler<T> {


    /**
     * Runs each time the state is entered; this base version does nothing.
     */
    public void onEnter(T t) {
        enter(t);
    }

    // The state handlers override the entry under one of these names; each passes on to the
    // next, so the one a handler overrides runs once.
    public void enter(T t) {
        apply(t);
    }

    public void apply(T t) {
        onStateChanged(t);
    }

    public void onStateChanged(T t) {
    }
}
