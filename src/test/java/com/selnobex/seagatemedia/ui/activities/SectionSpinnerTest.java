package com.selnobex.seagatemedia.ui.activities;

import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.spinner;
import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.tapDrawerRow;
import static com.selnobex.seagatemedia.ui.activities.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.fragments.AllDocumentsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.AllSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.DocumentAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.MomentsSectionsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicArtistsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicGenreFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosDateTakenFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosPlaylistFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoGenresFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoHomeVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoYearsFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import android.widget.Spinner;

/** Each library section's spinner opens each of its views; Moments and recently viewed by type are reached. */
@RunWith(RobolectricTestRunner.class)
public class SectionSpinnerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DriveScreens drive;

    /** The app connected through the screens to a drive with a video, a photo, a song and a document. */
    static DriveScreens library(File root) throws Exception {
        for (String name : new String[] {"Videos/Comedy/beach.mp4", "Photos/Beach/sun.jpg", "Music/Band/one.mp3",
                "Docs/Work/report.pdf"}) {
            new File(root, name).getParentFile().mkdirs();
            Files.write(new File(root, name).toPath(), new byte[2048]);
        }
        return DriveScreens.connect(root);
    }

    @After
    public void tearDown() {
        if (drive != null) {
            drive.close();
        }
    }

    static String listed(MainActivity main) {
        return main.getTopFragment() instanceof DataFragment
                ? texts(((DataFragment) main.getTopFragment()).getDataView().getRecyclerView()) : "";
    }

    @Test
    public void eachSectionsSpinnerOpensEachOfItsViews() throws Exception {
        drive = library(folder.getRoot());
        MainActivity main = drive.main();
        int[] sections = {R.string.menufrag_videos, R.string.menufrag_photos, R.string.menufrag_music, R.string.menufrag_documents};
        Class<?>[][] views = {
                {AllVideosFragment.class, VideoAlbumsFragment.class, VideoGenresFragment.class, VideoYearsFragment.class,
                        VideoHomeVideosFragment.class},
                {AllPhotosFragment.class, PhotoAlbumsFragment.class, PhotosPlaylistFragment.class, PhotosDateTakenFragment.class},
                {AllSongsFragment.class, MusicAlbumsFragment.class, MusicPlaylistsFragment.class, MusicArtistsFragment.class,
                        MusicGenreFragment.class},
                {AllDocumentsFragment.class, DocumentAlbumsFragment.class}};
        for (int s = 0; s < sections.length; s++) {
            tapDrawerRow(main, main.getString(sections[s]));
            Spinner spinner = spinner(main.findViewById(android.support.v7.appcompat.R.id.action_bar));
            assertEquals(views[s].length, spinner.getAdapter().getCount());
            for (int p = 0; p < views[s].length; p++) {
                spinner.setSelection(p);
                DriveScreens.idleUntil(() -> false, 200);
                assertTrue(views[s][p].getSimpleName(), views[s][p].isInstance(main.getTopFragment()));
            }
        }

        // Recently viewed by type, back to the first: only that type's file.
        tapDrawerRow(main, main.getString(R.string.menufrag_recently));
        Spinner spinner = spinner(main.findViewById(android.support.v7.appcompat.R.id.action_bar));
        String[] files = {"beach.mp4", "sun.jpg", "one.mp3", "report.pdf"};
        for (int p : new int[] {1, 2, 3, 0}) {
            spinner.setSelection(p);
            String shown = files[p];
            DriveScreens.idleUntil(() -> listed(main).contains(shown), 5000);
            for (String file : files) {
                assertEquals(file, file.equals(shown), listed(main).contains(file));
            }
        }

        tapDrawerRow(main, main.getString(R.string.menufrag_moments));
        DriveScreens.idleUntil(() -> listed(main).contains("sun.jpg"), 5000);
        assertTrue(main.getTopFragment() instanceof MomentsSectionsFragment);
        assertTrue(listed(main).contains("sun.jpg"));
    }
}
