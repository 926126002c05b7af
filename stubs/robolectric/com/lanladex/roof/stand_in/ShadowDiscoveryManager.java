// Stand-in for the native discovery library of the device SDK (not available here). A stripped
// native returns null for the device and host lists, which the discovery code iterates; with no
// native discovery running, the lists are empty.
package com.lanladex.roof.stand_in;

import com.lanladex.roof.discovery.Device;
import com.lanladex.roof.discovery.DiscoveryManager;
import com.lanladex.roof.discovery.Host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DiscoveryManager.class)
public class ShadowDiscoveryManager {

    @Implementation
    protected Host[] listHosts() {
        return new Host[0];
    }

    @Implementation
    protected Device[] listDevices() {
        return new Device[0];
    }
}
