// Stand-in for the Cast Companion Library's VideoIntentReceiver (not served): the receiver of the cast notification's buttons; it toggles play/pause.
package com.google.android.libraries.cast.companionlibrary.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

public class VideoIntentReceiver extends BroadcastReceiver {
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.libraries.cast.companionlibrary.action.toggleplayback";
    public static final String ACTION_STOP = "com.google.android.libraries.cast.companionlibrary.action.stop";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (VideoCastManager.getCastManager() == null) return;
        VideoCastManager manager = VideoCastManager.getInstance();
        try {
            if (ACTION_TOGGLE_PLAYBACK.equals(intent.getAction())) {
                if (manager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING) manager.pause(); else manager.play();
            } else if (ACTION_STOP.equals(intent.getAction())) {
                manager.disconnect();
            }
        } catch (Exception ignored) {
        }
    }
}
