package com.selnobex.seagatemedia.business.state;

/**
 * Shows or clears the blocking progress of an item that is being loaded for the user; a
 * cancelled connection clears it. UiStateController is the one registered under this type.
 */
public interface LoadingHandler {

    void setLoading(boolean loading);
}
