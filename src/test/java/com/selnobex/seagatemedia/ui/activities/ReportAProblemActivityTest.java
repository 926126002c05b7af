package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Report a problem" in the settings list composes a mail to the support address, with a readable subject and body, carrying the app's log and the drive's; the app's log holds the stack of a throwable logged with it. */
@RunWith(RobolectricTestRunner.class)
public class ReportAProblemActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DriveScreens drive;

    @Before
    public void logToThisAppsFolder() {
        // Each test has a new app and storage folder, while the logger's folder is a static kept
        // across the tests of the class: point it at this one's, as a change of storage does.
        AppLogger.updateLogFilePath();
    }

    @After
    public void disconnect() throws Exception {
        if (drive != null) {
            drive.close();
        }
    }

    @Test
    public void theMailCarriesTheAppLogAndTheDrivesLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The phone has a mail app.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        drive = DriveScreens.connect(folder.getRoot());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PreferenceActivity.Header) list.getAdapter().getItem(i)).getTitle(settings.getResources())
                    .toString().equals(settings.getString(R.string.report_a_problem_button))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Intent[] next = new Intent[1];
        DriveScreens.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(ReportAProblemActivity.class.getName()), 10000);
        ReportAProblemActivity report = Robolectric.buildActivity(ReportAProblemActivity.class, next[0]).setup().get();
        assertTrue(DriveScreens.idleUntil(() -> (next[0] = shadowOf(report).getNextStartedActivity()) != null, 20000));

        Intent send = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        String[] to = send.getStringArrayExtra(Intent.EXTRA_EMAIL);
        assertEquals(1, to.length);
        assertTrue(to[0], to[0].matches("[a-z]+@example\\.com"));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Problem report"));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Please describe the problem:") && body.contains("What were you doing when it happened?"));
        List<Uri> attached = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attached == null ? 0 : attached.size());
        // The app's log first, then the drive's, both files in the app's folder for such files.
        assertEquals(AppLogger.appName + ".txt", attached.get(0).getLastPathSegment());
        assertTrue(new File(MediaUtils2.getOtherFolder(), attached.get(0).getLastPathSegment()).length() > 0);
        String driveLog = new String(Files.readAllBytes(new File(MediaUtils2.getOtherFolder(),
                attached.get(1).getLastPathSegment()).toPath()), "UTF-8");
        // The drive's log records the requests it answered, the log request among them.
        assertTrue(driveLog, driveLog.contains("/getLogs.psp"));
    }

    @Test
    public void theAppLogHoldsTheStackOfAThrowableLoggedWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceLocator.get(PermissionManager.class).refreshPermissions();

        AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, new IllegalStateException("the store is closed"));

        File log = new File(MediaUtils2.getOtherFolder(), AppLogger.appName + ".txt");
        String frame = "at " + getClass().getName() + ".theAppLogHoldsTheStackOfAThrowableLoggedWithIt";
        DriveScreens.idleUntil(() -> readLog(log).contains(frame), 2000);
        assertTrue(readLog(log), readLog(log).contains(frame));
    }

    private static String readLog(File log) {
        try {
            return new String(Files.readAllBytes(log.toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
