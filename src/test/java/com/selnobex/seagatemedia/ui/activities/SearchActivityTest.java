package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;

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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Searching from the main screen's menu: one letter is refused with a hint, a word finds its
 * video in the section's tab, and everywhere the items of each section that hold it.
 */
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
    public void searchFindsTheItemsWhoseNamesHoldTheWord() throws Exception {
        Files.write(new File(folder.getRoot(), "Videos/Drama/Wedding/sunset.mp4").toPath(), new byte[10]);
        Files.write(new File(folder.getRoot(), "Docs/Home/sunscreen.txt").toPath(), new byte[10]);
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
        assertTrue(found.get(0), found.get(0).startsWith("alps.mkv |"));

        // Everywhere: the tab searches the word typed so far, then the new one.
        ((TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View everywhere = null;
        for (Fragment page : search.getSupportFragmentManager().getFragments()) {
            everywhere = page.getUserVisibleHint() ? page.getView() : everywhere;
        }
        assertTrue(LibraryDrive.rows(everywhere, 1).get(0).startsWith("alps.mkv |"));
        ((SearchView) box.get(search)).setQuery("sun", true);
        List<String> names = new ArrayList<>();
        for (String row : LibraryDrive.rows(everywhere, 4)) {
            names.add(row.split(" \\| ")[0]);
        }
        assertEquals(List.of("sunset.mp4", "sun.jpg", "Sunday", "sunscreen.txt"), names);
    }
}
