package com.lanladex.roof.discovery;

/**
 * Defines the interface of discovery clients.
 * <p>
 * Discovery clients can be registered to a {@link DiscoveryManager}.
 */
public interface IDiscoveryClient {

    /**
     * Notifies this discovery client about a appearing host
     *
     * @param host Host which appeared
     */
    void hostAppeared(Host host);

    /**
     * Notifies this discovery client about an updated host
     *
     * @param host updated host
     */
    void hostUpdated(Host host);

    /**
     * Notifies this discovery client about an disappearing host
     *
     * @param host Host which disappeared
     */
    void hostDisappeared(Host host);

    /**
     * Notifies this discovery client about a discovered device
     *
     * @param device Resource which appeared
     */
    void deviceAppeared(Device device);

    /**
     * Notifies this discovery client about an updated device
     *
     * @param device updated device
     */
    void deviceUpdated(Device device);

    /**
     * Notifies this discovery client about an disappearing device
     *
     * @param device disappeared device
     */
    void deviceDisappeared(Device device);

}
