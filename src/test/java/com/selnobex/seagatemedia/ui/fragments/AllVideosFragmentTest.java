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

/** L1: the videos of the drive, all of them and those of one album. */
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
        List<FileEntry> all = drive.load(ContentListType.VIDEOS_ALL, null);
        assertEquals(3, all.size());

        ContentArguments.StringArgument album = new ContentArguments.StringArgument();
        album.stringArgument = "Holiday";
        List<FileEntry> holiday = drive.load(ContentListType.VIDEO_ALBUM_VIDEOS, album);
        assertEquals(2, holiday.size());
        assertTrue(holiday.get(0).getPath().contains("/Videos/Comedy/Holiday/"));
    }
}
