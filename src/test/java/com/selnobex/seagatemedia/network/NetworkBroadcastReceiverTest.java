package com.selnobex.seagatemedia.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Phone network changes reach the listener as one event per change, lost network first. */
@RunWith(RobolectricTestRunner.class)
public class NetworkBroadcastReceiverTest {

    @Test
    public void reportsEachChangeOnceAndTheLostNetworkBeforeTheNewOne() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkBroadcastReceiver receiver = new NetworkBroadcastReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Start from no network (the receiver keeps the last network it saw).
        NetworkBroadcastReceiver.setNetworkChangeListener(null);
        shadowOf(manager).setActiveNetworkInfo(null);
        receiver.onReceive(context, change);

        final List<String> events = new ArrayList<>();
        NetworkBroadcastReceiver.setNetworkChangeListener(new NetworkBroadcastReceiver.NetworkChangeListener() {
            @Override
            public void onNetworkChangeListener(NetworkType type, NetworkEvent event, Bundle data) {
                events.add(type + " " + event);
            }
        });
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        receiver.onReceive(context, change);
        receiver.onReceive(context, change);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        receiver.onReceive(context, change);
        shadowOf(manager).setActiveNetworkInfo(null);
        receiver.onReceive(context, change);

        assertEquals(List.of("WiFi Connected", "WiFi Disconnected", "Mobile Connected", "Mobile Disconnected"), events);
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }
}
