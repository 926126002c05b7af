package com.selnobex.seagatemedia.business.service.discovery;

import com.selnobex.seagatemedia.uicommon.args.Device2;

import java.io.Serializable;
import java.util.List;

/** Callback for devices reported by a discoverer. */
public interface ScanCallback extends Serializable {
    /** Called when a new device is found. */
    void onDeviceFound(final Device2 device);

    /** Called when multiple new devices are found. */
    void onDevicesFound(final List<Device2> device2s);

    /** Called when a device is lost on the network. */
    void onDeviceLost(final Device2 device);
}
