package com.selnobex.seagatemedia.network;

/**
 * Contract for a discoverer that can be started, stopped and queried.
 */
public interface ScanDiscoverer {
    boolean isStarted();
    void start();
    void stop();
}
