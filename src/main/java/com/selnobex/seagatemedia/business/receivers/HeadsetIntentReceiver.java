/*
 * Turns headset plug events and media button presses into pause, play, next, previous or stop
 * actions. Each instance is built for one target: a headset-change handler, a video controller, or
 * neither. With neither, actions go as extra_action codes in an Intent to MusicPlaybackService. A
 * pause on unplug is sent only after the same instance has seen a plug broadcast with state 1 and
 * then one with state 0.
 */
package com.selnobex.seagatemedia.business.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.ui.activities.VideoPlayerActivity;
import com.selnobex.seagatemedia.player.VideoPausable;

public class HeadsetIntentReceiver extends BroadcastReceiver {

    /**
     * Each constructor sets at most one of these. With both null, the receiver talks only to the
     * music service.
     */
    private VideoPlayerActivity.HandleHeadsetChange headsetChangeHandler;
    private VideoPausable videoControl;
    /**
     * Holds the last plug state this instance saw. It starts false, so an unplug broadcast with no
     * earlier plug broadcast is ignored.
     */
    private boolean headsetPlugged = false;


    public HeadsetIntentReceiver() {
    }

    public HeadsetIntentReceiver(VideoPausable videoControl) {
        this.videoControl = videoControl;
    }

    public HeadsetIntentReceiver(VideoPlayerActivity.HandleHeadsetChange headsetChangeHandler) {
        this.headsetChangeHandler = headsetChangeHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Intent serviceIntent = null;
            if (intent.getAction() != null) {
                String action = intent.getAction();
                // Built for every broadcast that has an action, but sent only when an action code
                // is put into it below.
                serviceIntent = new Intent(context, MusicPlaybackService.class);
                if (Intent.ACTION_HEADSET_PLUG.equals(action) && intent.hasExtra("state")) {
                    // Headset unplugged: pause the current playback
                    if (headsetPlugged && intent.getIntExtra("state", 0) == 0 ) {
                        headsetPlugged = false;
                        // On unplug the headset-change handler comes first, then the video
                        // controller, then the music service.
                        if(headsetChangeHandler != null){
                            headsetChangeHandler.pausePlaying();
                        }else if (videoControl != null) {
                            // If in video Pause video.
                            videoControl.pauseVideo();
                        } else {
                            // If in audio mode, pause audio.
                            serviceIntent.putExtra("extra_action", 50002);
                            // Android O and later restrict starting services from the background,
                            // so startForegroundService is used there and startService on older
                            // versions. Every service send below repeats this choice.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(serviceIntent);
                            } else {
                                context.startService(serviceIntent);
                            }
                        }
                    }else if (!headsetPlugged && intent.getIntExtra("state", 0) == 1) {
                        headsetPlugged = true;
                    }
                } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                    KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // A media button broadcast without a key event is ignored.
                    if (event == null) {
                        return;
                    }
                    // The numbers are the playback action codes passed to MusicPlaybackService
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (event.getKeyCode()) {
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                // With a video controller set, this key only pauses video;
                                // otherwise the music service gets code 50007. The headset-change
                                // handler is never consulted for buttons.
                                if (videoControl != null) {
                                    videoControl.pauseVideo();
                                } else {
                                    serviceIntent.putExtra("extra_action", 50007);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        context.startForegroundService(serviceIntent);
                                    } else {
                                        context.startService(serviceIntent);
                                    }
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_STOP:
                            // Stop and pause both send the same code as a headset unplug, so the
                            // music service receives no difference between them.
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                serviceIntent.putExtra("extra_action", 50002);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(serviceIntent);
                                } else {
                                    context.startService(serviceIntent);
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                serviceIntent.putExtra("extra_action", 50004);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(serviceIntent);
                                } else {
                                    context.startService(serviceIntent);
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                serviceIntent.putExtra("extra_action", 50003);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(serviceIntent);
                                } else {
                                    context.startService(serviceIntent);
                                }
                                return;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                serviceIntent.putExtra("extra_action", 50001);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(serviceIntent);
                                } else {
                                    context.startService(serviceIntent);
                                }
                                return;
                            default:
                                // Other keys do nothing, and the prepared serviceIntent is
                                // dropped.
                                break;
                        }
                    }
                }
            }
        }
    }
}
