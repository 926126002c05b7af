package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.ui.enums.MetadataFilter;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** L7: a filter chosen on the filter screen comes back to the list and narrows it. */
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
    public void anExtensionFilterNarrowsTheVideos() {
        MediaItem mkv = new MediaItem("mkv", null);
        mkv.setSelected(true);
        MediaGroup extension = new MediaGroup("Extension", MetadataFilter.VIDEO_EXTENSION);
        extension.setItems(new ArrayList<>(Collections.singletonList(mkv)));
        ContentArguments.FiltersArguments filters = new ContentArguments.FiltersArguments();
        filters.setFilterDataType(MediaType.VIDEO);
        filters.addFilterCategories(Collections.singletonList(extension));

        List<FileEntry> videos = drive.load(ContentListType.VIDEOS_ALL, filters);
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).getPath().endsWith("alps.mkv"));
    }
}
