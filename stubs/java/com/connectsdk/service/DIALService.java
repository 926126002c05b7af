// Stand-in for Connect SDK's DIALService (not served): a device service kind the app registers; the stand-in offers no capabilities.
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class DIALService extends DeviceService {
    public static final String ID = "DIAL";

    public DIALService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    @Override
    public String getServiceName() { return ID; }
}
