package com.selnobex.sdrive.sdk.discovery;

/**
 * Interface which should be implemented to receive device appeared / gone messages
 *
 */
public interface EzDiscoveryListener {

	public void deviceAppeared(DiscoveryDevice device);

	/**
	 * The device here has a null ip, so match it by deviceId, which is what equals compares.
	 */
	public void deviceGone(DiscoveryDevice device);
}
