package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The songs with their titles, artists, albums and lengths, the playlists with their lengths,
 * the one whose name has a space opening just its songs, and the artists with their counts.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicArtistsFragmentTest {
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
    public void songsPlaylistsAndArtists() {
        drive.open("Music");
        List<String> songs = LibraryDrive.rows(drive.main, 3);
        assertEquals(3, songs.size());
        assertEquals("One | The Band | First | 00:03", songs.get(0));

        drive.view(2);
        assertEquals(List.of("Road trip | 2 Songs | 0:07", "Sunday | 1 Song | 0:05"), LibraryDrive.rows(drive.main, 2));
        LibraryDrive.tap(drive.main, "Road trip");
        List<String> roadTrip = LibraryDrive.rows(drive.main, 2);
        assertEquals(2, roadTrip.size());
        assertTrue(roadTrip.toString(), roadTrip.get(0).startsWith("One |") && roadTrip.get(1).startsWith("Two |"));

        drive.open("Music");
        drive.view(3);
        assertEquals(List.of("Solo | 1 Album, 1 Song", "The Band | 1 Album, 2 Songs"), LibraryDrive.rows(drive.main, 2));
    }
}
