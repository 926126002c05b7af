/*
 * Starts the connectivity flow by posting INITIALIZED at once, doing no other work, so the state
 * machine moves straight to its next state.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;

public class InitializedState extends StateHandler<BusinessManager> {

    @Override
    public void apply(BusinessManager context) {
        context.connectivityStateMachine.postEvent(ConnectivityEvent.INITIALIZED);
    }
}
