package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** L5: the recently added videos, newest first. */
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
    public void listsRecentlyAddedVideosNewestFirst() {
        new java.io.File(folder.getRoot(), "Videos/Drama/Wedding/vows.mp4").setLastModified(System.currentTimeMillis() + 60000);
        ContentArguments.StringArgument videos = new ContentArguments.StringArgument();
        videos.stringArgument = "VIDEOS";
        List<FileEntry> recent = drive.load(ContentListType.RECENTLY, videos);
        assertEquals(3, recent.size());
        assertTrue(recent.get(0).getPath().endsWith("vows.mp4"));
    }
}
