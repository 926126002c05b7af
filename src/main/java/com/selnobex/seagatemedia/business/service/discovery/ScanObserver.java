package com.selnobex.seagatemedia.business.service.discovery;

import com.selnobex.seagatemedia.uicommon.args.Device2;

import java.util.List;

public interface ScanObserver {
    /** Notification that a device was found. */
    void deviceFound(DeviceSource type, Device2 device);
    /** Notification that multiple devices were found. */
    void devicesFound(DeviceSource type, List<Device2> devices);
    /** Notification that a device was lost. */
    void deviceLost(DeviceSource type, Device2 device);
}
