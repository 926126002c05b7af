package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a short clip on a TextureView (the getting-started intro), telling a listener when it is
 * ready and when it ends.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum State {
        UNINITIALIZED, PLAY, STOP, PAUSE, END
    }

    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onVideoEnd();
    }

    private MediaPlayer mediaPlayer;
    private Surface videoSurface;
    private MediaPlayerListener listener;
    private State state = State.UNINITIALIZED;
    private boolean prepared;
    private boolean playRequested;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public void setDataSource(Context context, Uri uri) {
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException | RuntimeException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) {
                listener.onVideoPrepared();
            }
            if (playRequested) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            state = State.END;
            if (listener != null) {
                listener.onVideoEnd();
            }
        });
        if (isAvailable()) {
            prepare(getSurfaceTexture());
        }
    }

    private void prepare(SurfaceTexture texture) {
        if (mediaPlayer == null || prepared) {
            return;
        }
        videoSurface = new Surface(texture);
        mediaPlayer.setSurface(videoSurface);
        mediaPlayer.prepareAsync();
    }

    public void play() {
        playRequested = true;
        state = State.PLAY;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
        }
    }

    public void stop() {
        playRequested = false;
        state = State.STOP;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.stop();
        }
        release();
    }

    public void seekTo(int millis) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(millis);
        }
    }

    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        prepare(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
