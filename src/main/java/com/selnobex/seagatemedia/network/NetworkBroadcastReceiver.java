package com.selnobex.seagatemedia.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Turns CONNECTIVITY_ACTION broadcasts into (NetworkType, NetworkEvent) pairs for the one
 * listener set with setNetworkChangeListener. A broadcast that changes neither the network type,
 * its connected state nor the known Wi-Fi is not passed on.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        void onNetworkChangeListener(NetworkType networkType, NetworkEvent networkEvent, Bundle data);
    }

    private static NetworkChangeListener listener;
    private static NetworkType lastType = NetworkType.None;
    private static boolean lastConnected;
    private static String ssid;
    private static String bssid;

    public static void setNetworkChangeListener(NetworkChangeListener networkChangeListener) {
        listener = networkChangeListener;
    }

    /**
     * Stores the Wi-Fi read by the monitor itself, so the next broadcast for the same Wi-Fi is not
     * taken for a new network.
     */
    public static void setDetailsObtainedIndirectly(String currentSsid, String currentBssid) {
        ssid = currentSsid;
        bssid = currentBssid;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();

        NetworkType type = NetworkType.None;
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NetworkType.WiFi;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = NetworkType.Mobile;
            }
        }
        boolean connected = info != null && type != NetworkType.None && info.isConnected();
        String extra = info == null ? null : unquote(info.getExtraInfo());
        boolean sameWifi = type != NetworkType.WiFi || extra == null || extra.equals(ssid);

        if (type == lastType && connected == lastConnected && sameWifi) {
            return;
        }

        Bundle data = new Bundle();
        data.putString("ssid", ssid);
        data.putString("bssid", bssid);
        if (type == NetworkType.WiFi && extra != null && !extra.equals(ssid)) {
            ssid = extra;
            bssid = null;
        }
        Bundle newData = new Bundle();
        newData.putString("ssid", ssid);
        newData.putString("bssid", bssid);

        if (listener != null) {
            // A lost network is reported under the type it had; a new one under its own type.
            if (lastConnected && (!connected || type != lastType || !sameWifi)) {
                listener.onNetworkChangeListener(lastType, NetworkEvent.Disconnected, data);
            }
            if (connected) {
                listener.onNetworkChangeListener(type, NetworkEvent.Connected, newData);
            }
        }
        lastType = type;
        lastConnected = connected;
        if (type == NetworkType.WiFi && extra != null) {
            ssid = extra;
        }
    }

    private static String unquote(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
