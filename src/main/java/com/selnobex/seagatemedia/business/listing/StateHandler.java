package com.selnobex.seagatemedia.business.listing;

/**
 * Base class for the handler of a state.
 */
public class StateHandler<T> {


    /**
     * Runs each time the state is entered; this base version does nothing.
     */
    public void onEnter(T t) {
    }
}
