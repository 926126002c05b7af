// Stand-in for Connect SDK's DiscoveryProvider (not served): a way of finding devices (SSDP, Zeroconf, ...).
package com.connectsdk.discovery;

public interface DiscoveryProvider {
}
