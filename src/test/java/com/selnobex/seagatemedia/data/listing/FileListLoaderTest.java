package com.selnobex.seagatemedia.data.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The drive's top folders are the drawer's partitions; a partition lists its folders by name,
 * and a folder its files by name with their sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void driveFoldersListTheirFoldersAndFilesByName() throws Exception {
        LibraryDrive drive = new LibraryDrive(folder.getRoot());
        try {
            drive.open("Partition Videos");
            List<String> folders = LibraryDrive.rows(drive.main, 2);
            assertTrue(folders.toString(), folders.get(0).startsWith("Comedy |") && folders.get(1).startsWith("Drama |"));
            LibraryDrive.tap(drive.main, "Comedy");
            LibraryDrive.tap(drive.main, "Holiday");
            List<String> files = LibraryDrive.rows(drive.main, 2);
            assertEquals(2, files.size());
            assertTrue(files.toString(), files.get(0).startsWith("alps.mkv |") && files.get(0).endsWith("| 2.0KB")
                    && files.get(1).startsWith("beach.mp4 |"));
        } finally {
            drive.close();
        }
    }
}
