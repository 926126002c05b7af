// Stand-in for Connect SDK's PlaylistControl (not served): next, previous and jump within a playlist on the device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface PlaylistControl extends CapabilityMethods {
    String Any = "PlaylistControl.Any";
    String Previous = "PlaylistControl.Previous";
    String Next = "PlaylistControl.Next";
    String JumpToTrack = "PlaylistControl.JumpToTrack";
    String SetPlayMode = "PlaylistControl.SetPlayMode";

    enum PlayMode { Normal, Shuffle, RepeatOne, RepeatAll }

    PlaylistControl getPlaylistControl();
    void previous(ResponseListener<Object> listener);
    void next(ResponseListener<Object> listener);
    void jumpToTrack(long index, ResponseListener<Object> listener);
    void setPlayMode(PlayMode playMode, ResponseListener<Object> listener);
}
