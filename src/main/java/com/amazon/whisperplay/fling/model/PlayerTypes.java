package com.amazon.whisperplay.fling.model;

/**
 * Type definitions for the Player interface.
 */
public interface PlayerTypes {

    public enum SeekMode {Absolute, Relative};

    public interface StatusListener {

        /**
         * Receives the current session and the device IP address held in a long.
         */
        public void onStatusChange(PlaybackSession curSession, long deviceIpAddr);

    }
}
