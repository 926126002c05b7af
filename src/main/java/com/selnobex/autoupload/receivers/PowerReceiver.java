/*
 * Turns power and battery broadcasts into listener calls. Connection events become a true or false
 * flag, and low and okay battery states get their own callbacks. Any other action is only logged.
 * The listener is static and shared, so only broadcasts arriving after it is set reach it.
 */
package com.selnobex.autoupload.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnobex.autoupload.callback.PowerConnectivityListener;
import com.selnobex.autoupload.util.Logger;

public class PowerReceiver extends BroadcastReceiver {
    private static final String TAG = PowerReceiver.class.getSimpleName();

    private static PowerConnectivityListener listener = null;

    public static void setListener(PowerConnectivityListener listener) {
        PowerReceiver.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("INFO", TAG, "onReceive", "action: " + action);

        // Connected and disconnected share one callback, as true and false; each battery action
        // below calls a separate method.
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            if (listener != null) {
                listener.onPowerConnectionChanged(true);
            }
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            if (listener != null) {
                listener.onPowerConnectionChanged(false);
            }
        } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            if (listener != null) {
                listener.onBatteryLow();
            }
        } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
            if (listener != null) {
                listener.onBatteryOkay();
            }
        }
    }
}
