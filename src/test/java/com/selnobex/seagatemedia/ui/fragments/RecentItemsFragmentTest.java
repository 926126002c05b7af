package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** L5: Moments lists its days, each under its date; Recently viewed opens on the drive's recent videos, newest first. */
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
}
