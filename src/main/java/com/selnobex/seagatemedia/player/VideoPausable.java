package com.selnobex.seagatemedia.player;

/**
 * Implemented by components that can pause video playback.
 */
public interface VideoPausable
{
    /**
     * Pauses video playback.
     */
    void pauseVideo();
}
