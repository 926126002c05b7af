package com.selnobex.seagatemedia.business.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.selnobex.seagatemedia.business.service.MusicPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Headset and media buttons control the music service in the background. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetIntentReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent press(HeadsetIntentReceiver receiver, int keyCode) {
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON);
        button.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        receiver.onReceive(app, button);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void mediaButtonsBecomeServiceActions() {
        HeadsetIntentReceiver receiver = new HeadsetIntentReceiver();

        Intent toggle = press(receiver, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(MusicPlaybackService.class.getName(), toggle.getComponent().getClassName());
        assertEquals(MusicPlaybackService.TOGGLE, toggle.getIntExtra(MusicPlaybackService.EXTRA_ACTION, -1));
        assertEquals(MusicPlaybackService.SKIP, press(receiver, KeyEvent.KEYCODE_MEDIA_NEXT).getIntExtra(MusicPlaybackService.EXTRA_ACTION, -1));
        assertEquals(MusicPlaybackService.PREVIOUS, press(receiver, KeyEvent.KEYCODE_MEDIA_PREVIOUS).getIntExtra(MusicPlaybackService.EXTRA_ACTION, -1));
        assertEquals(MusicPlaybackService.PAUSE, press(receiver, KeyEvent.KEYCODE_MEDIA_PAUSE).getIntExtra(MusicPlaybackService.EXTRA_ACTION, -1));
    }

    @Test
    public void unpluggingAPluggedHeadsetPausesAndPluggingDoesNothing() {
        HeadsetIntentReceiver receiver = new HeadsetIntentReceiver();
        Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1);
        receiver.onReceive(app, plug);
        assertNull(shadowOf(app).getNextStartedService());

        receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(MusicPlaybackService.PAUSE, shadowOf(app).getNextStartedService().getIntExtra(MusicPlaybackService.EXTRA_ACTION, -1));
    }
}
