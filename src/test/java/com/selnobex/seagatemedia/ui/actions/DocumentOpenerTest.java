package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.ui.fragments.AllDocumentsFragment;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A document of the drive is fetched to the phone and handed to an app that views its type. */
@RunWith(RobolectricTestRunner.class)
public class DocumentOpenerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDriveDocumentOpensInAViewerApp() throws Exception {
        XferTestDrive drive = new XferTestDrive(folder.getRoot());
        try {
            byte[] body = XferTestDrive.bytes(300);
            drive.put("Docs/report.pdf", body);
            TasksActivity screen = Robolectric.buildActivity(TasksActivity.class).setup().get();
            // Another app on the phone views PDFs.
            ResolveInfo viewer = new ResolveInfo();
            viewer.activityInfo = new ActivityInfo();
            viewer.activityInfo.packageName = "org.viewer";
            viewer.activityInfo.name = "org.viewer.View";
            shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
            AllDocumentsFragment list = new AllDocumentsFragment();
            screen.getSupportFragmentManager().beginTransaction().add(list, "docs").commitNow();

            new DocumentOpener(list).openDocument((CloudDocument) drive.entry("/Docs/report.pdf", body.length));

            Intent[] opened = new Intent[1];
            // The connection's own screens (onboarding) were started before.
            XferTestDrive.await(() -> (opened[0] = shadowOf(screen).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(opened[0].getAction()));
            assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
            assertEquals("application/pdf", opened[0].getType());
            assertEquals("report.pdf", opened[0].getData().getLastPathSegment());
            assertArrayEquals(body, java.nio.file.Files.readAllBytes(new java.io.File(screen.getFilesDir(), "report.pdf").toPath()));
        } finally {
            drive.stop();
        }
    }
}
