/*
 * Handles the stage where connectivity-dependent screens are shut down. It asks the UI to close
 * them, then drops the known devices and clears list progress, so no stale device or progress
 * carries into the next pass.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;

/**
 * All Activities dependant on network connectivity must be closed on this stage.
 */
public class CloseActivitiesState extends StateHandler<BusinessManager> {

    @Override
    public void apply(BusinessManager context){

        context.uiStateController.sendUiCommand(BusEvents.UiCommand.CMD_CLOSE_CONNECTIVITY_DEPENDENT_ACTIVITIES, null);
        
        context.networkStateManager.resetDevices();
        context.listController.clearProgress();
    }
}
