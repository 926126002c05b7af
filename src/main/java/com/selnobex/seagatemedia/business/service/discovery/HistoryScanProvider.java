/*
 * Scan provider that reports LAN_HISTORY results. It creates its own HistoryDeviceDiscoverer,
 * which calls back into this provider, and callers pass it previously known devices to re-check.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import android.content.Context;

import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.HistoryDeviceDiscoverer;
import com.selnobex.seagatemedia.uicommon.args.Device2;

import java.util.List;
import java.util.logging.Level;

public class HistoryScanProvider extends AbstractScanProvider {
    public HistoryScanProvider(Context context, ScanObserver observer) {
        super(context, observer);
        setDiscoverer(new HistoryDeviceDiscoverer(this));
    }

    @Override
    public DeviceSource getType() {
        return DeviceSource.LAN_HISTORY;
    }

    /**
     * historyDevices must be non-null because its size is logged first. The cast holds because the
     * constructor installs a HistoryDeviceDiscoverer.
     */
    public void checkHistoryDevices(List<Device2> historyDevices) {
        AppLogger.getInstance().log(
                Level.INFO, "SG_SCAN LAN History check size: " + historyDevices.size());
        if (discoverer != null) {
            ((HistoryDeviceDiscoverer) discoverer).setHistoryDevicesToBeChecked(historyDevices);
        }
    }
}
