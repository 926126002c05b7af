/*
 * Scan provider that reports devices from a JmDNSDiscoverer, built with the context and this
 * provider as callback, under the LAN_JMDNS source type.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import android.content.Context;

import com.selnobex.seagatemedia.network.JmDNSDiscoverer;

public class JmDnsScanProvider extends AbstractScanProvider {

    public JmDnsScanProvider(Context context, ScanObserver observer) {
        super(context, observer);
        setDiscoverer(new JmDNSDiscoverer(context, this));
    }

    @Override
    public DeviceSource getType() {
        return DeviceSource.LAN_JMDNS;
    }
}
