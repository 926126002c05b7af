package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.GettingStartedActivity;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Alerts of the NotificationCenter fill the right drawer; a tap acts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The tour's alert is listed from the start; a tap opens the tour, and taking it to its end drops the alert. */
    @Test
    public void tourIsTakenFromItsAlert() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = (ListView) main.findViewById(R.id.notificationsList);
        int[] row = {-1};
        await(() -> (row[0] = tourRow(list)) >= 0);

        shadowOf(list).performItemClick(row[0]);
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(GettingStartedActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(NotificationType.FEATURES_TOUR, tour.getSerializableExtra("extra_type"));
        controller.pause();
        GettingStartedActivity gs = Robolectric.buildActivity(GettingStartedActivity.class, tour).setup().get();
        gs.findViewById(R.id.gs_done_button).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(gs.isFinishing());
        shadowOf(main).receiveResult(tour, shadowOf(gs).getResultCode(), null);
        controller.resume();
        await(() -> tourRow(list) < 0);
        assertEquals(-1, tourRow(list));
    }

    private static int tourRow(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Alert) list.getAdapter().getItem(i)).getType() == NotificationType.FEATURES_TOUR) {
                return i;
            }
        }
        return -1;
    }
}
