package com.selnobex.seagatemedia.network.jni;

import com.lanladex.roof.discovery.DiscoveryManager;

import java.util.List;

/**
 * Common part of the LAN and WAN discoveries over the native SDK: the started flag and the shared
 * discovery manager. start() and stop() only switch the flag; subclasses do the work.
 */
public abstract class BaseJniDiscovery<T> {

    protected volatile boolean isStarted;

    public boolean isStarted() {
        return isStarted;
    }

    public void start() {
        isStarted = true;
    }

    public void stop() {
        isStarted = false;
    }

    protected DiscoveryManager getDiscoveryManager() {
        return BaseDiscoveryManager.getInstance();
    }

    public abstract List<T> getDeviceList();
}
