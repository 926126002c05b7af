/*
 * Contract each discovery source implements: source type, running state, start, stop, cleanup.
 */
package com.selnobex.seagatemedia.business.service.discovery;

public interface ScanProvider extends ScanCallback {

    DeviceSource getType();

    boolean isRunning();

    void start();

    void stop();

    void cleanup();
}
