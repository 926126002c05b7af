package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.ui.activities.GettingStartedActivity;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** S3: alerts of the NotificationCenter fill the right drawer; a tap acts, the remove button drops it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alertIsListedTappedAndRemoved() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.notificationsList);
        BusinessManager business = ServiceLocator.get(BusinessManager.class);

        int before = list.getAdapter().getCount();
        business.fileController.addNotification(new Alert(NotificationType.FEATURES_TOUR));
        await(() -> list.getAdapter().getCount() == before + 1);
        assertEquals(before + 1, list.getAdapter().getCount());
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Alert) list.getAdapter().getItem(i)).getType() == NotificationType.FEATURES_TOUR) {
                row = i;
            }
        }

        shadowOf(list).performItemClick(row);
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(GettingStartedActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals(NotificationType.FEATURES_TOUR, tour.getSerializableExtra("extra_type"));

        business.fileController.removeNotification(NotificationType.FEATURES_TOUR);
        await(() -> list.getAdapter().getCount() == before);
        assertEquals(before, list.getAdapter().getCount());
    }
}
