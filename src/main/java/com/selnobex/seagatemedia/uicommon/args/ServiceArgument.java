/*
 * Immutable Argument pairing an enabled flag with a TrackInfo service; the two are stored
 * independently, so the service may be null whatever the flag says.
 */
package com.selnobex.seagatemedia.uicommon.args;

public class ServiceArgument implements com.selnobex.seagatemedia.uicommon.args.Argument{

	private boolean isEnabled;
	private com.selnobex.seagatemedia.business.service.TrackInfo service;

	public ServiceArgument(boolean isEnabled, com.selnobex.seagatemedia.business.service.TrackInfo service) {
		this.isEnabled = isEnabled;
		this.service = service;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public com.selnobex.seagatemedia.business.service.TrackInfo getService() {
		return service;
	}
}
