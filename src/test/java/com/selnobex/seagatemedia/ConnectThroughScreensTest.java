package com.selnobex.seagatemedia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first start on Wi-Fi, the drive added by its address on the connection screen, then browsed. */
@RunWith(RobolectricTestRunner.class)
public class ConnectThroughScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void driveAddedByAddressConnectsAndItsFoldersShow() throws Exception {
        Files.write(new File(folder.getRoot(), "notes.txt").toPath(), new byte[10]);
        Files.write(new File(folder.getRoot(), "report.pdf").toPath(), new byte[20]);
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            MainActivity main = drive.main();
            ListView menu = (ListView) main.findViewById(R.id.menuListView);
            int folders = -1;
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                TextView label = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuName);
                if (label != null && main.getString(R.string.menufrag_remote_folders).contentEquals(label.getText())) {
                    folders = i;
                }
            }
            assertTrue("the drawer lists Folders", folders >= 0);
            assertTrue("Folders is enabled once the drive is connected", menu.getAdapter().isEnabled(folders));

            main.openMenuDrawerAndClickItem(null);
            shadowOf(menu).performItemClick(folders);
            View content = main.findViewById(R.id.fragmentContainer);
            assertTrue("Folders lists the drive's folder",
                    DriveScreens.idleUntil(() -> shows(content, "notes.txt") && shows(content, "report.pdf"), 20000));
        } finally {
            drive.close();
        }
    }

    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
