// Stand-in for Connect SDK's CastFireTVService (not served): a device service kind the app registers; the stand-in offers no capabilities.
package com.connectsdk.service;

import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class CastFireTVService extends DeviceService {
    public static final String ID = "FireTV";

    public CastFireTVService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    @Override
    public String getServiceName() { return ID; }
}
