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
 * L3: the songs with their lengths (the drive gives none), the playlist whose name has a space
 * opening just its songs, and the artists read from the songs' tags with their counts.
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
        assertTrue(songs.get(0), songs.get(0).endsWith("| 00:00"));

        drive.view(2);
        LibraryDrive.tap(drive.main, "Road trip");
        List<String> roadTrip = LibraryDrive.rows(drive.main, 2);
        assertEquals(2, roadTrip.size());
        assertTrue(roadTrip.toString(), roadTrip.get(0).contains("one.mp3") && roadTrip.get(1).contains("two.mp3"));

        drive.open("Music");
        drive.view(3);
        assertEquals(List.of("Solo | 1 Album, 1 Song", "The Band | 1 Album, 2 Songs"), LibraryDrive.rows(drive.main, 2));
    }
}
