package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P2: the now-playing screen opens bound to the music service, with its controls and the queue drawer. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    @Test
    public void showsControlsAndOpensTheQueueDrawer() {
        // Robolectric binds services only to what the test hands it: the running music service's binder.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlaybackService.class),
                service.onBind(new Intent(app, MusicPlaybackService.class)));
        NowPlayingActivity activity = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.playPauseButton));
        assertNotNull(activity.findViewById(R.id.progressSeekBar));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.RIGHT, false);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
    }
}
