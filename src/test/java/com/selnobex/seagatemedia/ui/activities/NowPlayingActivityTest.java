package com.selnobex.seagatemedia.ui.activities;

import static com.selnobex.seagatemedia.PhoneScreens.idle;
import static com.selnobex.seagatemedia.PhoneScreens.openPhoneFolder;
import static com.selnobex.seagatemedia.PhoneScreens.phoneFile;
import static com.selnobex.seagatemedia.PhoneScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A phone song plays in the app's music service; now playing seeks, skips and shuffles; a call and the headset button pause it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class NowPlayingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MusicPlaybackService service;

    /** Robolectric starts no service by itself: what the app starts is handed to the running one. */
    private void deliverStarts() {
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(start, 0, 1);
        }
        idle(500);
    }

    @Test
    public void phoneSongPlaysAndIsControlled() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceLocator.get(PermissionManager.class).refreshPermissions();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlaybackService.class),
                service.onBind(new Intent(app, MusicPlaybackService.class)));
        for (String name : new String[] {"one.mp3", "two.mp3", "three.mp3"}) {
            phoneFile("Music/" + name, 700);
        }

        MainActivity main = openPhoneFolder("Music");
        tap("MP3");
        Intent nowPlaying = shadowOf(main).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), nowPlaying.getComponent().getClassName());
        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class, nowPlaying).setup().get();
        deliverStarts();
        assertTrue(service.isPlaying());
        String first = service.getCurrentTrackInfo().getStreamUrl();

        // a touch in the middle of the seek bar, once it shows the song's length
        idle(1000);
        SeekBar bar = screen.findViewById(R.id.progressSeekBar);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 1, 0));
        idle(200);
        assertTrue(String.valueOf(service.getCurrentPosition()), service.getCurrentPosition() >= 30000);

        screen.findViewById(R.id.nextButton).performClick();
        deliverStarts();
        assertNotEquals(first, service.getCurrentTrackInfo().getStreamUrl());
        screen.findViewById(R.id.button_shuffle).performClick();
        assertEquals("shuffle_on", screen.findViewById(R.id.button_shuffle).getContentDescription());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_playlist));
        idle(1000);
        assertTrue(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.RIGHT));

        // a ringing call pauses the song (the next one plays by then); when the call is over it plays on
        assertTrue("the next song plays", DriveScreens.idleUntil(service::isPlaying, 20000));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertTrue("the call pauses the song", DriveScreens.idleUntil(() -> !service.isPlaying(), 60000));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue("the song plays on after the call", DriveScreens.idleUntil(service::isPlaying, 60000));

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        app.sendBroadcast(button);
        idle(100);
        deliverStarts();
        assertFalse(service.isPlaying());
    }
}
