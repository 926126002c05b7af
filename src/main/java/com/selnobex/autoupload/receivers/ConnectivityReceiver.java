/*
 * Logs each received broadcast's action and hands the whole intent to one static listener; with no
 * listener set, broadcasts are only logged.
 */
package com.selnobex.autoupload.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnobex.autoupload.callback.PowerConnectivityListener;
import com.selnobex.autoupload.util.Logger;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityReceiver.class.getSimpleName();

    /**
     * Static, so every receiver instance the system creates shares it; setting a new listener
     * replaces the old.
     */
    private static PowerConnectivityListener listener = null;

    public static void setListener(PowerConnectivityListener listener) {
        ConnectivityReceiver.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Logger.log("INFO", TAG, "onReceive", "action: " + intent.getAction());
            if (listener != null) {
                listener.onConnectivityChanged(intent);
            }
        }
    }
}
