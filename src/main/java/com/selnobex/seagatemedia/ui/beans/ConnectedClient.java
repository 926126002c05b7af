package com.selnobex.seagatemedia.ui.beans;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.data.beans.json.SmsClient;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.net.InetAddress;

/**
 * A client connected to the drive, as the status screen lists it. Clients are told apart by IP
 * address; the one whose address is this phone's Wi-Fi address is the current device.
 */
public class ConnectedClient {
    private final String name;
    private final String ipAddress;
    private final boolean currentDevice;

    public ConnectedClient(SmsClient client) {
        this.name = client.getName();
        this.ipAddress = client.getIpAddress();
        Context context = ServiceLocator.get(SMApplication.class);
        InetAddress own = context == null ? null : MediaUtils2.getDeviceIpAddress(
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        this.currentDevice = own != null && own.getHostAddress().equals(ipAddress);
    }

    public String getId() {
        return ipAddress;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isCurrentDevice() {
        return currentDevice;
    }
}
