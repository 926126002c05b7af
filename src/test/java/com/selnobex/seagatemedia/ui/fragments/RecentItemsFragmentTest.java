package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.selnobex.goflexsatellite.R;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Moments lists its days, each under its date; Recently viewed opens on the drive's recent videos, newest first. */
@RunWith(RobolectricTestRunner.class)
public class RecentItemsFragmentTest {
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
    public void momentsListTheirDatesAndRecentlyViewedOpensOnTheRecentVideos() {
        new File(folder.getRoot(), "Videos/Drama/Wedding/vows.mp4").setLastModified(System.currentTimeMillis() + 60000);
        drive.open("Moments");
        List<String> moments = LibraryDrive.rows(drive.main, 2);
        assertTrue(moments.toString(), moments.get(0).startsWith(new SimpleDateFormat("MMM d, yyyy").format(new Date())));

        drive.open("Recently viewed");
        List<String> recent = LibraryDrive.rows(drive.main, 3);
        assertEquals(3, recent.size());
        assertTrue(recent.get(0), recent.get(0).contains("vows.mp4"));
    }

    /** A video selected in Recently viewed's first view offers Play, Download and Share, as after picking Videos; Play plays it. */
    @Test
    public void aVideoSelectedInTheFirstViewOffersPlayAndPlays() {
        drive.open("Recently viewed");
        LibraryDrive.press(drive.main, "vows.mp4");
        Menu selection = ((DataFragment) drive.main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getActionMode().getMenu();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < selection.size(); i++) {
            if (selection.getItem(i).isVisible()) {
                offered.add(selection.getItem(i).getTitle().toString());
            }
        }
        assertEquals(List.of(drive.main.getString(R.string.action_play), drive.main.getString(R.string.action_download),
                drive.main.getString(R.string.action_share_menu)), offered);

        drive.act(R.id.action_play);
        Intent[] played = new Intent[1];
        assertTrue(DriveScreens.idleUntil(() -> (played[0] = shadowOf(drive.main).getNextStartedActivity()) != null, 10000));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, played[0]).setup().get();
        DriveScreens.idleUntil(() -> false, 500);
        android.widget.VideoView video = LibraryDrive.find(player.getWindow().getDecorView(), android.widget.VideoView.class);
        assertEquals("vows.mp4", player.getSupportActionBar().getTitle());
        assertEquals("http://" + drive.screens.address() + "/Videos/Drama/Wedding/vows.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }
}
