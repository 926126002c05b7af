// Stand-in for Play-services cast's CastDevice (not served): a cast receiver's id, address, names, port and icons. It travels in a
// media route's extras Bundle. standIn() is the one plain stand-in Chromecast the stand-in MediaRouter lists.
package com.google.android.gms.cast;

import android.os.Bundle;
import com.google.android.gms.common.images.WebImage;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class CastDevice {
    public static final String STAND_IN_ID = "stand-in-chromecast";
    private static final String KEY = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private String deviceId, hostAddress, friendlyName, modelName, deviceVersion;
    private int servicePort;
    private List<WebImage> icons = new ArrayList<>();

    private CastDevice() {
    }

    CastDevice(int versionCode, String deviceId, String hostAddress, String friendlyName, String modelName,
               String deviceVersion, int servicePort, List<WebImage> icons) {
        this.deviceId = deviceId;
        this.hostAddress = hostAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.deviceVersion = deviceVersion;
        this.servicePort = servicePort;
        if (icons != null) this.icons = icons;
    }

    public static CastDevice standIn() {
        return new CastDevice(1, STAND_IN_ID, "127.0.0.1", "Stand-in Chromecast", "Stand-in cast receiver", "1.0", 8009, null);
    }

    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null) return null;
        Bundle b = extras.getBundle(KEY);
        if (b == null) return null;
        return new CastDevice(1, b.getString("id"), b.getString("host"), b.getString("name"), b.getString("model"),
                b.getString("version"), b.getInt("port"), null);
    }

    public void putInBundle(Bundle extras) {
        Bundle b = new Bundle();
        b.putString("id", deviceId);
        b.putString("host", hostAddress);
        b.putString("name", friendlyName);
        b.putString("model", modelName);
        b.putString("version", deviceVersion);
        b.putInt("port", servicePort);
        extras.putBundle(KEY, b);
    }

    public String getDeviceId() { return deviceId; }

    public InetAddress getIpAddress() {
        try {
            return InetAddress.getByName(hostAddress);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public String getFriendlyName() { return friendlyName; }
    public String getModelName() { return modelName; }
    public String getDeviceVersion() { return deviceVersion; }
    public int getServicePort() { return servicePort; }
    public List<WebImage> getIcons() { return icons; }
}
