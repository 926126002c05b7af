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

/** L2: the photo albums of the drive and the photos of one album. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumsFragmentTest {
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
    public void listsPhotoAlbumsAndTheirPhotos() {
        List<FileEntry> albums = drive.load(ContentListType.PHOTOS_ALBUMS, null);
        assertEquals(1, albums.size());

        ContentArguments.StringArgument beach = new ContentArguments.StringArgument();
        beach.stringArgument = "Beach";
        List<FileEntry> photos = drive.load(ContentListType.PHOTO_ALBUM_PHOTOS, beach);
        assertEquals(2, photos.size());
    }
}
