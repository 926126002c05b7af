// Stand-in for Connect SDK's ZeroconfDiscoveryProvider (not served): a discovery kind the app registers services with;
// nothing is sent on the network (the stand-in DiscoveryManager lists its one device itself).
package com.connectsdk.discovery.provider;

import com.connectsdk.discovery.DiscoveryProvider;

public class ZeroconfDiscoveryProvider implements DiscoveryProvider {
}
