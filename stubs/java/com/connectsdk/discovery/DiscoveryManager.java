// Stand-in for Connect SDK's DiscoveryManager (not served). No network discovery happens (SSDP/mDNS must
// not leave this machine): start() "finds" one plain stand-in DLNA renderer on loopback, served by the DLNA
// service class the app registered (or DLNAService), and tells the listeners. stop() ends discovery and
// forgets the device unless it is connected.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {
    public enum PairingLevel { OFF, ON }

    public static final String STAND_IN_DEVICE_ID = "stand-in-dlna-renderer";

    private static DiscoveryManager instance;

    private final Context context;
    private final Map<Class<? extends DeviceService>, Class<? extends DiscoveryProvider>> registered = new LinkedHashMap<>();
    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final List<CapabilityFilter> filters = new ArrayList<>();
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private boolean started;

    private DiscoveryManager(Context context) { this.context = context; }

    public static synchronized void init(Context context) {
        if (instance == null) instance = new DiscoveryManager(context);
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) throw new Error("Call DiscoveryManager.init(Context) first");
        return instance;
    }

    public Context getContext() { return context; }
    public PairingLevel getPairingLevel() { return pairingLevel; }
    public void setPairingLevel(PairingLevel pairingLevel) { this.pairingLevel = pairingLevel; }

    public void setCapabilityFilters(CapabilityFilter... capabilityFilters) {
        filters.clear();
        for (CapabilityFilter f : capabilityFilters) filters.add(f);
    }

    public void registerDeviceService(Class<? extends DeviceService> deviceClass, Class<? extends DiscoveryProvider> discoveryClass) {
        registered.put(deviceClass, discoveryClass);
    }

    public void addListener(DiscoveryManagerListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }
    public void removeListener(DiscoveryManagerListener listener) { listeners.remove(listener); }

    public boolean isStarted() { return started; }

    public void start() {
        if (started) return;
        started = true;
        if (!devices.containsKey(STAND_IN_DEVICE_ID)) {
            final ConnectableDevice device = new ConnectableDevice(STAND_IN_DEVICE_ID, "127.0.0.1", "Stand-in DLNA TV", "Stand-in renderer");
            device.addService(createDlnaService());
            devices.put(STAND_IN_DEVICE_ID, device);
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (DiscoveryManagerListener l : listeners) l.onDeviceAdded(DiscoveryManager.this, device);
                }
            });
        }
    }

    private DeviceService createDlnaService() {
        ServiceDescription desc = new ServiceDescription(DLNAService.ID, STAND_IN_DEVICE_ID, "127.0.0.1");
        desc.setFriendlyName("Stand-in DLNA TV");
        desc.setModelName("Stand-in renderer");
        ServiceConfig config = new ServiceConfig(desc);
        for (Class<? extends DeviceService> c : registered.keySet()) {
            if (DLNAService.class.isAssignableFrom(c)) {
                try {
                    return c.getConstructor(ServiceDescription.class, ServiceConfig.class).newInstance(desc, config);
                } catch (ReflectiveOperationException e) {
                    break;
                }
            }
        }
        return new DLNAService(desc, config);
    }

    public void stop() {
        started = false;
        for (final ConnectableDevice d : new ArrayList<>(devices.values())) {
            if (d.isConnected()) continue;
            devices.remove(d.getId());
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (DiscoveryManagerListener l : listeners) l.onDeviceRemoved(DiscoveryManager.this, d);
                }
            });
        }
    }

    public Map<String, ConnectableDevice> getAllDevices() { return new LinkedHashMap<>(devices); }

    /** The devices that pass at least one capability filter (all devices when no filter is set). */
    public Map<String, ConnectableDevice> getCompatibleDevices() {
        Map<String, ConnectableDevice> out = new LinkedHashMap<>();
        for (Map.Entry<String, ConnectableDevice> e : devices.entrySet()) {
            boolean ok = filters.isEmpty();
            for (CapabilityFilter f : filters) {
                if (e.getValue().hasAnyCapability(f.capabilities.toArray(new String[0]))) ok = true;
            }
            if (ok) out.put(e.getKey(), e.getValue());
        }
        return out;
    }
}
