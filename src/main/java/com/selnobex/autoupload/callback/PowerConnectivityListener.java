package com.selnobex.autoupload.callback;

import android.content.Intent;

/**
 * Listener of the power and connectivity receivers: power connected or not, a connectivity
 * change, battery low, battery okay.
 */
public interface PowerConnectivityListener {

    void onPowerConnectionChanged(boolean powerConnected);

    void onConnectivityChanged(Intent intent);

    void onBatteryLow();

    void onBatteryOkay();
}
