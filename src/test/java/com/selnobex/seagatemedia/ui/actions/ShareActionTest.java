package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.dialogs.RemoteShareDialog;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Two files of the drive shared from the selection's action bar, as links (a chooser with the
 * links as text) and as files (downloaded first, then a chooser with the phone's copies).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shareLinksAndFiles() throws Exception {
        XferTestDrive drive = new XferTestDrive(tmp.getRoot(), "Public/Docs/a.txt", "Public/Docs/b.txt", "Public/Docs/c.txt");
        try {
            drive.openDrive("Docs");
            drive.select("a.txt", "b.txt");
            drive.act(R.id.action_share_urls);
            Intent send = shadowOf(drive.main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String[] links = send.getStringExtra(Intent.EXTRA_TEXT).split("\r\n");
            assertEquals(2, links.length);
            assertTrue(links[0], links[0].startsWith("http://" + drive.drive.address()) && links[0].endsWith("/Docs/a.txt"));

            drive.select("a.txt", "b.txt");
            drive.act(R.id.action_share_files);
            RemoteShareDialog dialog = (RemoteShareDialog) drive.dialog(RemoteShareDialog.TAG);
            ((Button) dialog.getDialog().findViewById(R.id.positive_button_vertical)).performClick();
            // both on the phone: the alert says so, and tapping it opens the chooser
            ListView alerts = drive.main.findViewById(R.id.notificationsList);
            int[] ready = {-1};
            assertTrue(DriveScreens.idleUntil(() -> {
                for (int i = 0; i < alerts.getAdapter().getCount(); i++) {
                    if (((Alert) alerts.getAdapter().getItem(i)).getType() == NotificationType.REMOTE_SHARE_FILES_READY) {
                        ready[0] = i;
                    }
                }
                return ready[0] >= 0;
            }, 60000));
            shadowOf(alerts).performItemClick(ready[0]);
            Intent[] chooser = new Intent[1];
            // other screens, such as a tour, may have started before
            assertTrue(DriveScreens.idleUntil(() -> (chooser[0] = shadowOf(drive.main).getNextStartedActivity()) != null
                    && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()), 60000));
            send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            List<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals(2, files.size());
        } finally {
            drive.close();
        }
    }
}
