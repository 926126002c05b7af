// Stand-in for ExoPlayer 2 ui.PlayerView (exoplayer-ui is not served): a real FrameLayout that holds the player and shows
// nothing of the video; it remembers the controller settings it is given.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private boolean useController = true;
    private int repeatToggleModes;
    private PlayerControlView.VisibilityListener visibilityListener;

    public PlayerView(Context context) { super(context); }

    public PlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setPlayer(SimpleExoPlayer player) { this.player = player; }
    public SimpleExoPlayer getPlayer() { return player; }
    public void setUseController(boolean useController) { this.useController = useController; }
    public boolean getUseController() { return useController; }
    public void setRepeatToggleModes(int modes) { repeatToggleModes = modes; }
    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) { visibilityListener = listener; }

    /** Play/pause keys toggle the player; other keys go to the view. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (player != null && useController && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_SPACE)) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
