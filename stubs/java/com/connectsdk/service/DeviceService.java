// Stand-in for Connect SDK's DeviceService (not served): one service of a device (DLNA, DIAL, ...). It connects at once, since
// the stand-in devices are in process; commands go to sendCommand, which a capable service overrides.
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceService {
    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    protected ServiceDescription serviceDescription;
    protected ServiceConfig serviceConfig;
    protected boolean connected;
    protected final List<String> capabilities = new ArrayList<>();

    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceDescription = serviceDescription;
        this.serviceConfig = serviceConfig;
    }

    public String getServiceName() { return getClass().getSimpleName(); }
    public ServiceDescription getServiceDescription() { return serviceDescription; }
    public ServiceConfig getServiceConfig() { return serviceConfig; }
    public void connect() { connected = true; }
    public void disconnect() { connected = false; }
    public boolean isConnected() { return connected; }
    public boolean isConnectable() { return false; }
    public List<String> getCapabilities() { return new ArrayList<>(capabilities); }
    public boolean hasCapability(String capability) { return capabilities.contains(capability); }
    public boolean hasCapabilities(String... caps) { return capabilities.containsAll(Arrays.asList(caps)); }

    public boolean hasAnyCapability(String... caps) {
        for (String c : caps) if (capabilities.contains(c)) return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    public <T extends CapabilityMethods> T getAPI(Class<T> clazz) {
        return clazz.isInstance(this) ? (T) this : null;
    }

    public void sendCommand(ServiceCommand<?> command) {
        Util.postError(command.getResponseListener(), ServiceCommandError.notSupported());
    }

    @Override
    public String toString() { return getServiceName(); }
}
