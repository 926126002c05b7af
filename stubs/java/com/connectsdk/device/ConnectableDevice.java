// Stand-in for Connect SDK's ConnectableDevice (not served): a found device with its services. connect() connects every
// service in process and tells the listeners the device is ready; capabilities come from the services.
package com.connectsdk.device;

import com.connectsdk.core.Util;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.CapabilityMethods;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice {
    private final String id, ipAddress, friendlyName, modelName;
    private final List<DeviceService> services = new ArrayList<>();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();

    public ConnectableDevice(String id, String ipAddress, String friendlyName, String modelName) {
        this.id = id;
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    public String getId() { return id; }
    public String getIpAddress() { return ipAddress; }
    public String getFriendlyName() { return friendlyName; }
    public String getModelName() { return modelName; }
    public void addService(DeviceService service) { services.add(service); }
    public Collection<DeviceService> getServices() { return new ArrayList<>(services); }

    public DeviceService getServiceByName(String name) {
        for (DeviceService s : services) if (s.getServiceName().equals(name)) return s;
        return null;
    }

    public String getConnectedServiceNames() {
        StringBuilder sb = new StringBuilder();
        for (DeviceService s : services) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(s.getServiceName());
        }
        return sb.toString();
    }

    public void addListener(ConnectableDeviceListener listener) { if (!listeners.contains(listener)) listeners.add(listener); }
    public void removeListener(ConnectableDeviceListener listener) { listeners.remove(listener); }

    public boolean isConnectable() {
        for (DeviceService s : services) if (s.isConnectable()) return true;
        return false;
    }

    public boolean isConnected() {
        if (services.isEmpty()) return false;
        for (DeviceService s : services) if (!s.isConnected()) return false;
        return true;
    }

    public void connect() {
        for (DeviceService s : services) s.connect();
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener l : listeners) l.onDeviceReady(ConnectableDevice.this);
            }
        });
    }

    public void disconnect() {
        for (DeviceService s : services) s.disconnect();
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener l : listeners) l.onDeviceDisconnected(ConnectableDevice.this);
            }
        });
    }

    public List<String> getCapabilities() {
        List<String> caps = new ArrayList<>();
        for (DeviceService s : services) caps.addAll(s.getCapabilities());
        return caps;
    }

    public boolean hasCapability(String capability) {
        for (DeviceService s : services) if (s.hasCapability(capability)) return true;
        return false;
    }

    public boolean hasCapabilities(String... capabilities) {
        for (String c : capabilities) if (!hasCapability(c)) return false;
        return true;
    }

    public boolean hasAnyCapability(String... capabilities) {
        for (String c : capabilities) if (hasCapability(c)) return true;
        return false;
    }

    public <T extends CapabilityMethods> T getCapability(Class<T> controllerClass) {
        for (DeviceService s : services) {
            T api = s.getAPI(controllerClass);
            if (api != null) return api;
        }
        return null;
    }

    @Override
    public String toString() { return friendlyName; }
}
