package com.selnobex.seagatemedia.uicommon.cast;

import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.capability.MediaControl;

/**
 * Listener used to signal ConnectSDK events
 */

public interface ConnectSDKManagerListener extends ConnectableDeviceListener
{
	/**
	 * Called when the media player state changed.
	 * @param state The state
	 */
	void playerStateChanged(MediaControl.PlayStateStatus state);
}
