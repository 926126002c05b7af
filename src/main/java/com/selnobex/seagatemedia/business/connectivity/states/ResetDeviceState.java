/*
 * Clears the active device and updates the UI according to the network type and the event that led
 * to this state. List progress is finished on every path.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

/**
 * Clears the active device and shows the network status that fits the last event.
 */
public class ResetDeviceState extends StateHandler<BusinessManager> {

    @Override
    public void apply(BusinessManager context){

        context.networkStateManager.setActiveDevice(null);
        
        // On mobile only the missing-source case changes the status; the current event is not
        // looked at.
        if (context.networkMonitor.getNetworkType() == NetworkType.Mobile) {
            if (!(context.sourceHelper.isLocalAvailable() || context.sourceHelper.isRemoteAvailable())) {
                context.uiStateController.setNetworkStatus(NetworkStatus.CONNECTED_VIA_MOBILE);
            }

        } else {
            // Off mobile, NO_SERVER_SELECTED_BY_USER refreshes the playlist and
            // NO_DIRECT_DEVICE_FOUND shows NO_SMS_DISCOVERED; any other event changes nothing
            // here.
            switch (context.connectivityStateMachine.getCurrentEvent()) {
            
                case NO_SERVER_SELECTED_BY_USER:
                    context.uiStateController.refreshPlaylist();
                    break;
                case NO_DIRECT_DEVICE_FOUND:
                    context.uiStateController.setNetworkStatus(NetworkStatus.NO_SMS_DISCOVERED);
                    break;
                default:
                
            }
        }

        context.listController.finishProgress();
    }
}
