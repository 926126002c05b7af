// Stand-in for Connect SDK's ServiceDescription (not served): what discovery learned about a device service.
package com.connectsdk.service.config;

public class ServiceDescription {
    private String uuid, ipAddress, friendlyName, modelName, serviceID;
    private int port;

    public ServiceDescription() {
    }

    public ServiceDescription(String serviceID, String uuid, String ipAddress) {
        this.serviceID = serviceID;
        this.uuid = uuid;
        this.ipAddress = ipAddress;
    }

    public String getUUID() { return uuid; }
    public void setUUID(String uuid) { this.uuid = uuid; }
    public String getIpAddress() { return ipAddress; }
    public void setIpAddress(String ipAddress) { this.ipAddress = ipAddress; }
    public String getFriendlyName() { return friendlyName; }
    public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }
    public String getModelName() { return modelName; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public String getServiceID() { return serviceID; }
    public void setServiceID(String serviceID) { this.serviceID = serviceID; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
}
