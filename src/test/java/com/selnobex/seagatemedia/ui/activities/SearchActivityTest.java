package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.SearchView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** L6: searching the videos from the main screen's menu: one letter is refused with a hint, a word finds its video. */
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
    public void searchFindsTheVideosWhoseNamesHoldTheWord() throws Exception {
        drive.open("Videos");
        LibraryDrive.rows(drive.main, 3);
        SearchActivity search = drive.menu(R.id.action_search, SearchActivity.class);
        Field box = NavigationActivity.class.getDeclaredField("searchView");
        box.setAccessible(true);

        ((SearchView) box.get(search)).setQuery("a", true);
        assertEquals("Type at least 1 characters to search", ShadowToast.getTextOfLatestToast());

        ((SearchView) box.get(search)).setQuery("alps", true);
        List<String> found = LibraryDrive.rows(search, 1);
        assertEquals(1, found.size());
        assertTrue(found.get(0), found.get(0).contains("alps.mkv"));
    }
}
