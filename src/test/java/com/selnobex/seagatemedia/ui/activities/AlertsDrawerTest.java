package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Instrumentation;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.dialogs.UpdatePersonalCloudDialog;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alerts drawer of a main screen made anew (the app opened again from the launcher) lists the app's alerts. */
@RunWith(RobolectricTestRunner.class)
public class AlertsDrawerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMainScreenOpenedAgainListsTheAlertsWhenItsDrawerOpens() throws Exception {
        DriveScreens drive = SectionSpinnerTest.library(folder.getRoot());
        try {
            MainActivity first = drive.main();
            openAlerts(first);
            assertTrue(DriveScreens.idleUntil(() -> alerts(first).contains(NotificationType.WEB_BOARD)
                    && alerts(first).contains(NotificationType.FEATURES_TOUR), 20000));

            // home, then the app again from the launcher: Splash hands on to a new main screen
            Instrumentation screens = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
            screens.callActivityOnPause(first);
            screens.callActivityOnStop(first);
            MainActivity again = DriveScreens.startApp(ConnectivityManager.TYPE_WIFI);
            DriveScreens.idleUntil(() -> false, 300);
            openAlerts(again);
            List<NotificationType> shown = alerts(again);
            assertTrue(shown.toString(), shown.contains(NotificationType.WEB_BOARD) && shown.contains(NotificationType.FEATURES_TOUR));

            ListView list = again.findViewById(R.id.notificationsList);
            shadowOf(list).performItemClick(shown.indexOf(NotificationType.WEB_BOARD));
            DriveScreens.idleUntil(() -> false, 200);
            UpdatePersonalCloudDialog dialog = (UpdatePersonalCloudDialog) again.getFragmentManager()
                    .findFragmentByTag(UpdatePersonalCloudDialog.TAG);
            assertTrue(dialog != null && dialog.getDialog().isShowing());
        } finally {
            drive.close();
        }
    }

    /** The alerts drawer opened, as a swipe from the right edge leaves it (the host draws no slide). */
    private static void openAlerts(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
        DriveScreens.idleUntil(() -> false, 100);
    }

    private static List<NotificationType> alerts(MainActivity main) {
        ListView list = main.findViewById(R.id.notificationsList);
        List<NotificationType> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types.add(((Alert) list.getAdapter().getItem(i)).getType());
        }
        return types;
    }
}
