/*
 * Discovery provider for the WAN_TAPPIN source; start and stop are inherited. ScanManager
 * registers it only while SettingsPreferences.isPastCutoffDate returns false.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import android.content.Context;

import com.selnobex.seagatemedia.network.WanTappinDiscoverer;

public class WanTappinScanProvider extends AbstractScanProvider {

    public WanTappinScanProvider(Context context, ScanObserver resultObserver) {
        super(context, resultObserver);
        setDiscoverer(new WanTappinDiscoverer(this));
    }

    @Override
    public DeviceSource getType() {
        return DeviceSource.WAN_TAPPIN;
    }
}
