// Stand-in for Connect SDK's MediaPlayer (not served): show an image or play media on the device.
package com.connectsdk.service.capability;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer extends CapabilityMethods {
    String Any = "MediaPlayer.Any";
    String Display_Image = "MediaPlayer.Display.Image";
    String Play_Video = "MediaPlayer.Play.Video";
    String Play_Audio = "MediaPlayer.Play.Audio";
    String Play_Playlist = "MediaPlayer.Play.Playlist";
    String Close = "MediaPlayer.Close";

    MediaPlayer getMediaPlayer();
    void displayImage(MediaInfo mediaInfo, LaunchListener listener);
    void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener);
    void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);

    interface LaunchListener extends ResponseListener<MediaLaunchObject> { }

    class MediaLaunchObject {
        public LaunchSession launchSession;
        public MediaControl mediaControl;
        public PlaylistControl playlistControl;

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
            this.launchSession = launchSession;
            this.mediaControl = mediaControl;
        }

        public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl, PlaylistControl playlistControl) {
            this(launchSession, mediaControl);
            this.playlistControl = playlistControl;
        }
    }
}
