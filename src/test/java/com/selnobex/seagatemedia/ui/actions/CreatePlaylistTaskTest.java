package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.PickPlaylistActivity;
import com.selnobex.seagatemedia.ui.dialogs.PlaylistDetailsDialog;
import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Songs chosen in the list make a new playlist on the drive, which lists it; a song picked later goes to its top. */
@RunWith(RobolectricTestRunner.class)
public class CreatePlaylistTaskTest {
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
    public void createsAPlaylistOfTheChosenSongsAndAddsToIt() throws Exception {
        drive.open("Music");
        LibraryDrive.press(drive.main, "One");
        LibraryDrive.tap(drive.main, "Two");
        drive.act(R.id.action_add_new_playlist);
        DialogFragment[] dialog = new DialogFragment[1];
        assertTrue(DriveScreens.idleUntil(() -> (dialog[0] = (DialogFragment) drive.main.getSupportFragmentManager()
                .findFragmentByTag(PlaylistDetailsDialog.TAG)) != null, 10000));
        ((EditText) dialog[0].getDialog().findViewById(R.id.dialogPlaylistName)).setText("Mix");
        dialog[0].getDialog().findViewById(R.id.btn_affirmative).performClick();

        File list = new File(folder.getRoot(), "Playlists/Mix.m3u");
        assertTrue(DriveScreens.idleUntil(() -> lines(list).size() == 2, 20000));
        assertEquals(List.of("/Music/Band/First/one.mp3", "/Music/Band/First/two.mp3"), lines(list));
        drive.open("Music");
        drive.view(2);
        assertEquals("Mix | 2 Songs | 0:07", LibraryDrive.rows(drive.main, 3).get(0));

        drive.open("Music");
        LibraryDrive.press(drive.main, "Three");
        drive.act(R.id.action_add_to_existing_playlist);
        PickPlaylistActivity picker = Robolectric.buildActivity(PickPlaylistActivity.class,
                shadowOf(drive.main).getNextStartedActivity()).setup().get();
        LibraryDrive.tap(picker, "Mix");
        assertTrue(DriveScreens.idleUntil(() -> lines(list).size() == 3, 20000));
        assertEquals(List.of("/Music/Solo/Quiet/three.mp3", "/Music/Band/First/one.mp3", "/Music/Band/First/two.mp3"), lines(list));
    }

    private static List<String> lines(File file) {
        try {
            return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
        } catch (IOException e) {
            return List.of();
        }
    }
}
