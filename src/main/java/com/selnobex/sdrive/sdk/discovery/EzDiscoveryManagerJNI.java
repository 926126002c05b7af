/*
 * Bridges native device discovery to an EzDiscoveryListener. The listener is stored before init is
 * called. The private deviceAppeared and deviceGone methods wrap the raw values in a new
 * DiscoveryDevice and pass it on.
 */
package com.selnobex.sdrive.sdk.discovery;

public class EzDiscoveryManagerJNI {

    private EzDiscoveryListener listener;

    public EzDiscoveryManagerJNI(EzDiscoveryListener listener) {
        this.listener = listener;
        init();
    }
    
    /**
     * native methods
     */
    private native void init();
    public native void disposeNative();
    public native void restart();
    public native void start();

    /**
     * Called from JNI
     */
    @SuppressWarnings("unused")
    private void deviceAppeared(String deviceId, int type, String urlString, String name, int score, String serialNumber, String ip) {
        // With no listener, the event is dropped.
        if (listener != null) {
            DiscoveryDevice device = new DiscoveryDevice(deviceId, type, urlString, name, score, serialNumber, ip);
            listener.deviceAppeared(device);
        }
    }

    /**
     * Called from JNI
     */
    @SuppressWarnings("unused")
    private void deviceGone(String deviceId, int type, String urlString, String name, int score, String serialNumber) {
        if (listener != null) {
            // Gone events carry no IP, but the device still matches its appeared record because
            // equality uses only the id.
            DiscoveryDevice device = new DiscoveryDevice(deviceId, type, urlString, name, score, serialNumber, null);
            listener.deviceGone(device);
        }
    }

}
