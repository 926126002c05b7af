package com.selnobex.seagatemedia.ui.activities;

import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.tapDrawerRow;
import static com.selnobex.seagatemedia.ui.activities.SectionSpinnerTest.library;
import static com.selnobex.seagatemedia.ui.activities.SectionSpinnerTest.listed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download started from a drive list raises its alert; tapping the alert opens the tasks screen. With no room on the phone, it says so. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAlertTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DriveScreens drive;

    @After
    public void tearDown() {
        if (drive != null) {
            drive.close();
        }
    }

    @Test
    public void downloadsAlertOpensTheTasksScreen() throws Exception {
        MainActivity main = downloadTheReport(1 << 19);

        ListView alerts = (ListView) main.findViewById(R.id.notificationsList);
        int[] row = {-1};
        DriveScreens.idleUntil(() -> (row[0] = alertRow(alerts, NotificationType.DOWNLOADS)) >= 0, 10000);
        shadowOf(alerts).performItemClick(row[0]);
        Intent tasks = shadowOf(main).getNextStartedActivity();
        assertEquals(TasksActivity.class.getName(), tasks.getComponent().getClassName());
        assertEquals(0, tasks.getIntExtra("task_activity_tab", -1));
    }

    @Test
    public void aDownloadWithNoRoomOnThePhoneSaysThePhoneIsFull() throws Exception {
        downloadTheReport(0);
        assertTrue(DriveScreens.idleUntil(() -> "There is not enough space on the phone. Free some space and try again."
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Downloads the drive's report from the documents list, with room for availableBlocks blocks on the phone. */
    private MainActivity downloadTheReport(int availableBlocks) throws Exception {
        // The phone's storage is mounted, and the app may write there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                1 << 20, availableBlocks, availableBlocks);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drive = library(folder.getRoot());
        MainActivity main = drive.main();
        tapDrawerRow(main, main.getString(R.string.menufrag_documents));
        DriveScreens.idleUntil(() -> listed(main).contains("report.pdf"), 5000);
        DataFragment list = (DataFragment) main.getTopFragment();
        list.getDataView().getRecyclerView().getChildAt(0).performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getActionMode().getMenu().performIdentifierAction(R.id.action_download, 0);
        return main;
    }

    private static int alertRow(ListView alerts, NotificationType type) {
        for (int i = 0; i < alerts.getAdapter().getCount(); i++) {
            if (((Alert) alerts.getAdapter().getItem(i)).getType() == type) {
                return i;
            }
        }
        return -1;
    }
}
