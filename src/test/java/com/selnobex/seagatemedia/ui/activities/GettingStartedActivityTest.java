package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

/** The rate-the-app command opens the store page of the app. */
@RunWith(RobolectricTestRunner.class)
public class GettingStartedActivityTest {

    @Test
    public void rateCommandOpensTheStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + main.getPackageName()));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(store, new android.content.pm.ResolveInfo());
        EventBus.getDefault().post(new DocumentRequest(BusEvents.UiCommand.CMD_RATE_APP, null));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store.getData(), started.getData());
    }

    /** The tour's right button walks the slides; past the last one the tour closes with RESULT_OK. */
    @Test
    public void tourRightButtonWalksToTheEndAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNotificationClicked(new com.selnobex.seagatemedia.uicommon.args.Alert(NotificationType.FEATURES_TOUR));
        Intent tour = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GettingStartedActivity gs = Robolectric.buildActivity(GettingStartedActivity.class, tour).setup().get();
        for (int i = 0; i < 3; i++) {
            gs.onClick(new android.view.View(gs) { { setId(com.selnobex.goflexsatellite.R.id.gs_right_button); } });
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertTrue(gs.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(gs).getResultCode());
    }
}
