/*
 * Discovery provider reporting as LAN_OLD_UPNP. Its OldUPnPDiscoverer receives the Android context
 * and this provider, while start, stop and cleanup are inherited. ScanManager registers it with
 * the shared ScanAggregator as its observer.
 */
package com.selnobex.seagatemedia.business.service.discovery.upnp;

import android.content.Context;

import com.selnobex.seagatemedia.business.service.discovery.AbstractScanProvider;
import com.selnobex.seagatemedia.business.service.discovery.DeviceSource;
import com.selnobex.seagatemedia.business.service.discovery.ScanObserver;
import com.selnobex.seagatemedia.network.OldUPnPDiscoverer;

public class OldUpnpScanProvider extends AbstractScanProvider {

    public OldUpnpScanProvider(Context context, ScanObserver observer) {
        super(context, observer);
        setDiscoverer(new OldUPnPDiscoverer(context, this));
    }

    @Override
    public DeviceSource getType() {
        return DeviceSource.LAN_OLD_UPNP;
    }
}
