package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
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

/** S4: the rating slide answers with the rating's result; CMD_RATE_APP opens the store. */
@RunWith(RobolectricTestRunner.class)
public class GettingStartedActivityTest {

    @Test
    public void highRatingAsksToRateLowRatingToReport() {
        Intent rate = GettingStartedActivity.getIntentByType(RuntimeEnvironment.getApplication(),
                NotificationType.RATE_APP, true);
        GettingStartedActivity high = Robolectric.buildActivity(GettingStartedActivity.class, rate).setup().get();
        high.onRate(5);
        assertEquals(GettingStartedActivity.RESULT_RATE_APP, shadowOf(high).getResultCode());

        GettingStartedActivity low = Robolectric.buildActivity(GettingStartedActivity.class, rate).setup().get();
        low.onRate(2);
        assertEquals(GettingStartedActivity.RESULT_REPORT_PROBLEM, shadowOf(low).getResultCode());
    }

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
}
