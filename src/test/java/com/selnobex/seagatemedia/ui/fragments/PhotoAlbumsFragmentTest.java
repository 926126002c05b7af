package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The drive's photos show their thumbnails; the albums are titled by name with their
 * counts and each opens only its photos, as does a slideshow; date taken lists the day with its count.
 */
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
    public void photosShowThumbnailsAndAlbumsSlideshowsAndDatesOpenTheirOwn() {
        drive.open("Photos");
        assertEquals(3, LibraryDrive.rows(drive.main, 3).size());
        RecyclerView list = LibraryDrive.find(drive.main.getWindow().getDecorView(), RecyclerView.class);
        ImageView thumbnail = LibraryDrive.row(list, 0).findViewById(R.id.thumbnail);
        assertTrue(DriveScreens.idleUntil(() -> thumbnail.getDrawable() != null, 20000));

        drive.view(1);
        assertEquals(List.of("Beach | 2 items", "Garden | 1 items"), LibraryDrive.rows(drive.main, 2));
        LibraryDrive.tap(drive.main, "Garden");
        List<String> garden = LibraryDrive.rows(drive.main, 1);
        assertEquals(1, garden.size());
        assertTrue(garden.get(0), garden.get(0).startsWith("rose.jpg |"));

        drive.open("Photos");
        drive.view(2);
        assertEquals(List.of("Flowers | 1 items"), LibraryDrive.rows(drive.main, 1));
        LibraryDrive.tap(drive.main, "Flowers");
        assertTrue(LibraryDrive.rows(drive.main, 1).get(0).contains("rose.jpg"));

        drive.open("Photos");
        drive.view(3);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(List.of(today + " | 3 items"), LibraryDrive.rows(drive.main, 1));
    }
}
