/*
 * Reads the active network from Android's ConnectivityManager and records its type on the network
 * monitor, plus its speed for cellular. It then posts one DETERMINED_* event for the next state.
 * Only a connected WiFi network, or a non-roaming, available cellular network at THREE_G or FOUR_G
 * speed, counts as connected; anything else posts DETERMINED_NOT_CONNECTED.
 */
package com.selnobex.seagatemedia.business.connectivity.states;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.listing.StateHandler;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityEvent;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.NetworkSpeeds;

public class DetermineNetworkState extends StateHandler<BusinessManager> {

    @Override
    public void apply(BusinessManager context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // This default stays in place for a WiFi network that is not connected and for a cellular
        // network that fails the checks; in both cases the recorded type is left unchanged.
        ConnectivityEvent nextEvent = ConnectivityEvent.DETERMINED_NOT_CONNECTED;

        if (activeNetworkInfo == null) {
            context.networkMonitor.setNetworkType(NetworkType.None);
            nextEvent = ConnectivityEvent.DETERMINED_NOT_CONNECTED;
        } else {

            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    if (activeNetworkInfo.isConnected()) {

                        context.networkMonitor.setNetworkType(NetworkType.WiFi);
                        nextEvent = ConnectivityEvent.DETERMINED_WIFI_CONNECTED;

                    }
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // The speed is stored before the checks, so a subtype that maps to a speed
                    // other than THREE_G or FOUR_G still has its speed recorded but posts not
                    // connected.
                    NetworkSpeeds.NetworkSpeed speed = NetworkSpeeds.fromNetworkSubtype(activeNetworkInfo.getSubtype());
                    context.networkMonitor.setNetworkSpeed(speed);
                    if (!activeNetworkInfo.isRoaming() && activeNetworkInfo.isAvailable() &&
                            (speed == NetworkSpeeds.NetworkSpeed.THREE_G || speed == NetworkSpeeds.NetworkSpeed.FOUR_G)) {

                        nextEvent = ConnectivityEvent.DETERMINED_MOBILE_CONNECTED;
                        context.networkMonitor.setNetworkType(NetworkType.Mobile);

                    }
                    break;
                default:
                    context.networkMonitor.setNetworkType(NetworkType.None);
                    nextEvent = ConnectivityEvent.DETERMINED_NOT_CONNECTED;
                    break;
            }
        }
        context.connectivityStateMachine.postEvent(nextEvent);

    }
}
