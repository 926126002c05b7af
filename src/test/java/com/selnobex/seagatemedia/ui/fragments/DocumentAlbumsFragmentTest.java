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

/** The drive's documents by name, and the document albums each opening their documents. */
@RunWith(RobolectricTestRunner.class)
public class DocumentAlbumsFragmentTest {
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
    public void listsDocumentsAndTheDocumentsOfAnAlbum() {
        drive.open("Documents");
        List<String> all = LibraryDrive.rows(drive.main, 2);
        assertTrue(all.toString(), all.get(0).startsWith("list.txt") && all.get(1).startsWith("report.pdf"));

        drive.view(1);
        assertEquals(List.of("Home | 1 items", "Work | 1 items"), LibraryDrive.rows(drive.main, 2));
        LibraryDrive.tap(drive.main, "Work");
        List<String> work = LibraryDrive.rows(drive.main, 1);
        assertEquals(1, work.size());
        assertTrue(work.get(0), work.get(0).startsWith("report.pdf"));
    }
}
