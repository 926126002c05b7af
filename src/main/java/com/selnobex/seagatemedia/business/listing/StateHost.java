package com.selnobex.seagatemedia.business.listing;

/**
 * This is the interface for clients which wants to maintain the status.
 */
public interface StateHost {
    /**
     * Notify state changes
     *
     * @param state
     */
    public void changeState(State state);

    /**
     * Add state change listener
     *
     * @param listener
     */
    public void addListener(StateListener listener);
}
