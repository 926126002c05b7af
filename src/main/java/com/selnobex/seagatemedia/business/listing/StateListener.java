package com.selnobex.seagatemedia.business.listing;

/**
 *  This is the interface to call if state host wants to change its state.
 */
public interface StateListener {
    /**
     * StateContext implements this by logging the change and entering the new state.
     */
    public void onStateChanged(State state);

}
