// Stand-in for Connect SDK's VolumeControl (not served): the device's volume.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl extends CapabilityMethods {
    String Any = "VolumeControl.Any";
    String Volume_Get = "VolumeControl.Get";
    String Volume_Set = "VolumeControl.Set";
    String Volume_Subscribe = "VolumeControl.Subscribe";

    VolumeControl getVolumeControl();
    void setVolume(float volume, ResponseListener<Object> listener);
    void getVolume(VolumeListener listener);
    Object subscribeVolume(VolumeListener listener);

    interface VolumeListener extends ResponseListener<Float> { }
}
