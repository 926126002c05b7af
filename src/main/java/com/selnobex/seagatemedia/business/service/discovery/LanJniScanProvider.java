/*
 * Scan provider that tags its results LAN_CUMULUS. Its discoverer comes from
 * LanJniDiscovery.getInstance rather than being constructed, and this provider is registered on it
 * as scan observer before being installed.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import android.content.Context;

import com.selnobex.seagatemedia.network.jni.LanJniDiscovery;

public class LanJniScanProvider extends AbstractScanProvider {
    public LanJniScanProvider(Context context, ScanObserver observer) {
        super(context, observer);
        LanJniDiscovery discoverer = LanJniDiscovery.getInstance();
        discoverer.setScanObserver(this);
        setDiscoverer(discoverer);
    }

    @Override
    public DeviceSource getType() {
        return DeviceSource.LAN_CUMULUS;
    }
}
