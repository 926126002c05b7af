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

/** L4: the document albums of the drive and the documents of one album. */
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
    public void listsDocumentAlbumsAndTheirDocuments() {
        List<FileEntry> albums = drive.load(ContentListType.DOCUMENT_ALBUMS, null);
        assertEquals(2, albums.size());

        ContentArguments.StringArgument work = new ContentArguments.StringArgument();
        work.stringArgument = "Work";
        List<FileEntry> docs = drive.load(ContentListType.DOCUMENT_ALBUM_DOCUMENTS, work);
        assertEquals(1, docs.size());
        assertTrue(docs.get(0).getPath().endsWith("report.pdf"));
    }
}
