package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The drive's videos from the drawer, by name with their sizes and lengths, and the videos of one album from the section's spinner. */
@RunWith(RobolectricTestRunner.class)
public class AllVideosFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LibraryDrive drive;

    @Before
    public void setUp() throws Exception {
        drive = new LibraryDrive(folder.getRoot());
    }

    @After
    public void tearDown() {
        drive.close();
    }

    @Test
    public void listsAllVideosAndTheVideosOfAnAlbum() {
        drive.open("Videos");
        List<String> all = LibraryDrive.rows(drive.main, 3);
        assertEquals(3, all.size());
        assertTrue(all.get(0), all.get(0).startsWith("alps.mkv |") && all.get(0).contains("2.0KB"));
        assertTrue(all.get(1), all.get(1).startsWith("beach.mp4 |") && all.get(1).endsWith("| 00:07"));

        drive.view(1);
        assertEquals(List.of("Holiday | 2 items", "Wedding | 1 items"), LibraryDrive.rows(drive.main, 2));
        LibraryDrive.tap(drive.main, "Holiday");
        List<String> holiday = LibraryDrive.rows(drive.main, 2);
        assertEquals(2, holiday.size());
        assertTrue(holiday.toString(), holiday.get(1).startsWith("beach.mp4 |"));
    }

    /** A tapped video that the phone fails to play is handed to the phone's video app. */
    @Test
    public void aVideoThatFailsToPlayIsHandedToAVideoApp() throws Exception {
        ComponentName videoApp = new ComponentName("org.videos", "org.videos.Play");
        IntentFilter mp4 = new IntentFilter(Intent.ACTION_VIEW);
        mp4.addCategory(Intent.CATEGORY_DEFAULT);
        mp4.addDataScheme("http");
        mp4.addDataType("video/mp4");
        shadowOf(drive.main.getPackageManager()).addActivityIfNotPresent(videoApp);
        shadowOf(drive.main.getPackageManager()).addIntentFilterForActivity(videoApp, mp4);
        drive.open("Videos");
        LibraryDrive.tap(drive.main, "vows.mp4");
        Intent[] started = new Intent[1];
        assertTrue(DriveScreens.idleUntil(() -> (started[0] = shadowOf(drive.main).getNextStartedActivity()) != null
                && VideoPlayerActivity.class.getName().equals(started[0].getComponent().getClassName()), 10000));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started[0]).setup().get();
        DriveScreens.idleUntil(() -> false, 500);

        VideoView video = LibraryDrive.find(player.getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue("the video app is started", DriveScreens.idleUntil(() -> (started[0] = shadowOf(player).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()), 5000));
        assertEquals("http://" + drive.screens.address() + "/Videos/Drama/Wedding/vows.mp4", started[0].getDataString());
    }
}
