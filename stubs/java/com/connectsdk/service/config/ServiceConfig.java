// Stand-in for Connect SDK's ServiceConfig (not served): per-service settings keyed by service UUID.
package com.connectsdk.service.config;

public class ServiceConfig {
    private String serviceUUID;

    public ServiceConfig(String serviceUUID) { this.serviceUUID = serviceUUID; }
    public ServiceConfig(ServiceDescription desc) { this.serviceUUID = desc.getUUID(); }
    public String getServiceUUID() { return serviceUUID; }
}
