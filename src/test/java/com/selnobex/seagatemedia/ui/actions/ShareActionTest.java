package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnobex.goflexsatellite.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * X7: two files of the drive shared from the selection's action bar as links: a chooser with the
 * links as text.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shareLinksSendsTheLinks() throws Exception {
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

        } finally {
            drive.close();
        }
    }
}
