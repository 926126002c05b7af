/*
 * Value object for one scan: its name, network type, the source types it used and the devices it
 * found. ScanAggregator reads the name to key saved history.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.args.Device2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanResult implements Serializable {
    private final List<DeviceSource> sourceTypes = new ArrayList<>();
    private String name;
    private NetworkType networkType;
    private List<Device2> foundDevices = new ArrayList<>();

    public ScanResult(String scanName, NetworkType type, List<DeviceSource> providerTypes) {
        name = scanName;
        networkType = type;
        // Source types are copied into the result's own list. getSourceTypes returns that list
        // itself, so callers can change it.
        sourceTypes.addAll(providerTypes);
    }

    public ScanResult(
            String name, NetworkType networkType, List<DeviceSource> sourceTypes,
            List<Device2> foundDevices) {
        this.name = name;
        this.networkType = networkType;
        this.sourceTypes.addAll(sourceTypes);
        // Unlike the source types, the found-device list is stored as the given reference, not
        // copied.
        this.foundDevices = foundDevices;
    }

    public String getName() {
        return name;
    }

    public List<DeviceSource> getSourceTypes() {
        return sourceTypes;
    }

    public List<Device2> getFoundDevices() {
        return foundDevices;
    }
}
