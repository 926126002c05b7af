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
}
