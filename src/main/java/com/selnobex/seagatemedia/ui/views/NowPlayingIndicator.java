/*
 * Shows a marker on a song row only while that song is the current track of the music playback
 * service. The row passes its remote and local URLs through setSongUrl. Visibility is recomputed
 * then, and again each time the EventDispatcher delivers event 73 or 77 to this view's Handler.
 * Playback state is read through the Context, which must implement MusicPlaybackProvider;
 * otherwise the indicator stays invisible.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.playback.MusicPlaybackProvider;

public class NowPlayingIndicator extends ImageView implements Handler.Callback {

    private String localSongUrl;
    private String remoteSongUrl;

    /**
     * The Handler sends dispatcher messages to handleMessage on the looper of the thread that
     * built the view.
     */
    private Handler uiHandler = new Handler(this);

    public NowPlayingIndicator(Context context) {
        super(context);
        init();
    }

    public NowPlayingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NowPlayingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        if (isInEditMode()) {
            return;
        }

        // Hidden until a song URL is set and found to match the current track.
        setVisibility(View.INVISIBLE);

        // events 73 and 77 may change the current track
        (ServiceLocator.get(EventDispatcher.class)).register(73, uiHandler);
        ServiceLocator.get(EventDispatcher.class).register(77, uiHandler);
    }

    /**
     * Either URL may be null; a null URL never matches.
     */
    public void setSongUrl(String remoteSongUrl, String localSongUrl) {
        this.remoteSongUrl = remoteSongUrl;
        this.localSongUrl = localSongUrl;
        setVisibility();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 73:
            case 77:
                setVisibility();
                break;
            default:
                return false;
        }

        // Both branches return false, so the message is not marked as consumed and the Handler's
        // own handling still runs.
        return false;
    }

    /**
     * Visible only if either URL equals the current track's stream URL. For example, with remote
     * "a", local "b" and current "b", the local URL matches and the indicator shows.
     */
    private void setVisibility() {

        MusicPlaybackService playService = null;

        if (getContext() instanceof MusicPlaybackProvider) {
            playService = ((MusicPlaybackProvider) getContext()).getMusicPlaybackService();
        }

        // With no service or no active queue there is no current track, so the indicator is
        // hidden.
        if (playService != null && playService.hasActiveQueue()) {
            String currentUrl = playService.getCurrentTrackInfo().getStreamUrl();

            if ((remoteSongUrl != null && currentUrl != null && remoteSongUrl.equals(currentUrl))
                    || (localSongUrl != null && currentUrl != null && localSongUrl.equals(currentUrl))) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.INVISIBLE);
            }
        } else {
            setVisibility(View.INVISIBLE);
        }

    }

}
