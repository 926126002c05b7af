// Stand-in (Connect SDK): com.connectsdk.discovery.provider.SSDPDiscoveryProvider, not served by any registry; called members only.
package com.connectsdk.discovery.provider;

import com.connectsdk.discovery.DiscoveryProvider;

public class SSDPDiscoveryProvider implements DiscoveryProvider {
}
