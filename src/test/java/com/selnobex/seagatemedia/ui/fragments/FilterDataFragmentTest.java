package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.FilterActivity;
import com.selnobex.seagatemedia.ui.views.dataview.FilterCategoryDetailsDataView;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** The filter screen lists the drive's categories for the videos; picking an extension narrows the list. */
@RunWith(RobolectricTestRunner.class)
public class FilterDataFragmentTest {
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
    public void anExtensionPickedOnTheFilterScreenNarrowsTheVideos() {
        drive.open("Videos");
        assertEquals(3, LibraryDrive.rows(drive.main, 3).size());
        FilterActivity filters = drive.menu(R.id.action_filter, FilterActivity.class);
        assertEquals(List.of("Year", "Extension"), LibraryDrive.rows(filters, 2));
        LibraryDrive.tap(filters, "Extension");
        assertEquals(List.of("mkv", "mp4"), LibraryDrive.rows(filters, 2));
        LibraryDrive.tap(filters, "mkv");
        filters.onOptionsItemSelected(new RoboMenuItem(R.id.action_ok));

        shadowOf(drive.main).receiveResult(new Intent(drive.main, FilterActivity.class), Activity.RESULT_OK,
                shadowOf(filters).getResultIntent());
        assertTrue(DriveScreens.idleUntil(() -> LibraryDrive.rows(drive.main, 1).size() == 1, 20000));
        assertTrue(LibraryDrive.rows(drive.main, 1).get(0).contains("alps.mkv"));
    }

    /** No screen asks for grid mode, so the view the screen set up in list mode is set up again as a grid. */
    @Test
    public void theExtensionsSetUpAgainAsAGridKeepTheirRowsInTheNewGrid() {
        drive.open("Videos");
        FilterActivity filters = drive.menu(R.id.action_filter, FilterActivity.class);
        LibraryDrive.tap(filters, "Extension");
        FilterCategoryDetailsDataView details = LibraryDrive.find(filters.getWindow().getDecorView(),
                FilterCategoryDetailsDataView.class);

        details.setupCategoryDetails(ViewMode.GRID);

        GridLayoutManager grid = (GridLayoutManager) details.getRecycleViewLayoutManager();
        assertFalse(grid.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup);
        assertEquals(List.of("mkv", "mp4"), LibraryDrive.rows(details, 2));
    }
}
