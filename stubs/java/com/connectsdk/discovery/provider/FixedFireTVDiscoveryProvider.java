// Stand-in (Connect SDK): com.connectsdk.discovery.provider.FixedFireTVDiscoveryProvider, not served by any registry; called members only.
package com.connectsdk.discovery.provider;

import com.connectsdk.discovery.DiscoveryProvider;

public class FixedFireTVDiscoveryProvider implements DiscoveryProvider {
}
