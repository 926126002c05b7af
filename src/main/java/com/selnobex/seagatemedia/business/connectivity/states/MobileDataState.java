/*
 * On a mobile connection, clears the found devices and turns mobile data off. It then either shows
 * the connected-via-mobile status or posts MOBILE_DATA_PERMISSION_GRANTED to move the machine on.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

/**
 * Resets the devices and decides whether the mobile data connection may be used.
 */
public class MobileDataState extends StateHandler<BusinessManager> {

    @Override
    public void apply(BusinessManager context){

        context.networkStateManager.resetDevices();
        context.networkStateManager.setMobileDataEnabled(false);

        // Without any local or remote source, the status is shown and no event is posted, so the
        // machine stays in this state.
        if (!(context.sourceHelper.isLocalAvailable() || context.sourceHelper.isRemoteAvailable())) {
            context.uiStateController.setNetworkStatus(NetworkStatus.CONNECTED_VIA_MOBILE);

        }else if(context.networkStateManager.isMobileDataEnabled()) {
            context.uiStateController.setNetworkStatus(NetworkStatus.CONNECTED_VIA_MOBILE);
        }
         else context.connectivityStateMachine.postEvent(ConnectivityEvent.MOBILE_DATA_PERMISSION_GRANTED);
    }


}
