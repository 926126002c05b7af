// Stand-in for Connect SDK's CapabilityFilter (not served): the capabilities a device must have to be listed.
package com.connectsdk.discovery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CapabilityFilter {
    public final List<String> capabilities = new ArrayList<>();

    public CapabilityFilter(String... capabilities) { addCapabilities(capabilities); }

    public void addCapability(String capability) { capabilities.add(capability); }

    public void addCapabilities(String... capabilities) { this.capabilities.addAll(Arrays.asList(capabilities)); }
}
