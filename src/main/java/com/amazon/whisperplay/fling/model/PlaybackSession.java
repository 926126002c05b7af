package com.amazon.whisperplay.fling.model;

public class PlaybackSession {
    /**
     * Encapsulates the set of attributes that contribute to the status of the playback
     * session.
     */
    public PlaybackSession(MediaSource source, QualityStatus quality) {
        this.source = source;
        this.quality = quality;
    }
    public MediaSource getSource() {
        return source;
    }
    /**
     * The IsSet flag tells an explicit false apart from the default value.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.enabledIsSet = true;
    }
    /**
     * volumeIsSet tells an explicit 0.0 apart from a volume never given.
     */
    public void setVolume(double newVolume) {
        volume = newVolume;
        volumeIsSet = true;
    }
    /**
     * Both flags stay false until their setter is called at least once.
     */
    private boolean  enabledIsSet = false;
    private boolean volumeIsSet = false;
    private MediaSource source;
    private QualityStatus quality;
    private boolean enabled;
    private double volume;

    /**
     * List of possible states for the playback status.
     */
    public enum PlaybackStatus {
        NoSource,
        PreparingMedia,
        ReadyToPlay,
        Playing,
        Paused,
        Seeking,
        Finished,
        Error,
    };


    /**
     * Indicates the status of the playback quality.
     */
    public enum QualityStatus {
        Good,                   ///< Good playback quality
        WarningContent,
        WarningBandwidth,
        ErrorContent,
        ErrorChannel,
        ErrorUnknown
    }

}
