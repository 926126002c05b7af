/*
 * Adds a playback-state callback to the device connection callbacks, so one listener receives both
 * kinds of event.
 */
package com.selnobex.seagatemedia.uicommon.cast.listeners;

import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.capability.MediaControl;

public interface ConnectSDKManagerListener extends ConnectableDeviceListener {

    public void playerStateChanged(MediaControl.PlayStateStatus playStateStatus);
}
