package com.selnobex.seagatemedia.ui.activities;

import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** L6: searching the videos for a word finds the files whose names hold it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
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
    public void searchNarrowsTheVideosToTheMatchingOnes() {
        List<FileEntry> found = drive.search(ContentListType.VIDEOS_ALL, null, "alps");
        assertEquals(1, found.size());
        assertTrue(found.get(0).getPath().endsWith("alps.mkv"));
    }
}
