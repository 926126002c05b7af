package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.widget.VideoView;

/**
 * VideoView that tells an outside listener when playback starts, pauses or stops, so the player
 * screen can keep its own state in step with the media controller.
 */
public class EnhancedVideoView extends VideoView {

    public interface ExternalPlayStateListener {
        void onVideoPause();

        void onVideoStart();

        void onVideoStopPlayback();
    }

    private ExternalPlayStateListener externalPlayStateListener;

    public EnhancedVideoView(Context context) {
        super(context);
    }

    public void setExternalPlayStateListener(ExternalPlayStateListener listener) {
        this.externalPlayStateListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (externalPlayStateListener != null) externalPlayStateListener.onVideoStart();
    }

    @Override
    public void pause() {
        super.pause();
        if (externalPlayStateListener != null) externalPlayStateListener.onVideoPause();
    }

    @Override
    public void stopPlayback() {
        stopPlayback(true);
    }

    /** Stops playback; the listener hears of it only when notify is true. */
    public void stopPlayback(boolean notify) {
        super.stopPlayback();
        if (notify && externalPlayStateListener != null) externalPlayStateListener.onVideoStopPlayback();
    }
}
