// Stand-in for Connect SDK's RokuService (not served): a device service kind the app registers; the stand-in offers no capabilities.
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class RokuService extends DeviceService {
    public static final String ID = "Roku";

    public RokuService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    @Override
    public String getServiceName() { return ID; }
}
