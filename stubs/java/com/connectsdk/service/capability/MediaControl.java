// Stand-in for Connect SDK's MediaControl (not served): play, pause, stop, seek and the play state of loaded media.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface MediaControl extends CapabilityMethods {
    String Any = "MediaControl.Any";
    String Play = "MediaControl.Play";
    String Pause = "MediaControl.Pause";
    String Stop = "MediaControl.Stop";
    String Rewind = "MediaControl.Rewind";
    String FastForward = "MediaControl.FastForward";
    String Seek = "MediaControl.Seek";
    String Previous = "MediaControl.Previous";
    String Next = "MediaControl.Next";
    String Duration = "MediaControl.Duration";
    String PlayState = "MediaControl.PlayState";
    String PlayState_Subscribe = "MediaControl.PlayState.Subscribe";
    String Position = "MediaControl.Position";

    enum PlayStateStatus {
        Unknown, Idle, Playing, Paused, Buffering, Finished;

        /** Maps a cast player state (0 unknown, 1 idle, 2 playing, 3 paused, 4 buffering). */
        public static PlayStateStatus convertPlayerStateToPlayStateStatus(int playerState) {
            switch (playerState) {
                case 1: return Idle;
                case 2: return Playing;
                case 3: return Paused;
                case 4: return Buffering;
                default: return Unknown;
            }
        }
    }

    MediaControl getMediaControl();
    void play(ResponseListener<Object> listener);
    void pause(ResponseListener<Object> listener);
    void stop(ResponseListener<Object> listener);
    void rewind(ResponseListener<Object> listener);
    void fastForward(ResponseListener<Object> listener);
    void previous(ResponseListener<Object> listener);
    void next(ResponseListener<Object> listener);
    void seek(long position, ResponseListener<Object> listener);
    void getDuration(DurationListener listener);
    void getPosition(PositionListener listener);
    void getPlayState(PlayStateListener listener);
    Object subscribePlayState(PlayStateListener listener);

    interface PlayStateListener extends ResponseListener<PlayStateStatus> { }
    interface PositionListener extends ResponseListener<Long> { }
    interface DurationListener extends ResponseListener<Long> { }
}
