package com.selnobex.seagatemedia.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** L3: the artists of the drive, read from the songs' tags, and the songs of one artist. */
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
    public void listsArtistsAndTheSongsOfAnArtist() {
        List<FileEntry> artists = drive.load(ContentListType.MUSIC_ARTISTS, null);
        assertEquals(2, artists.size());

        ContentArguments.MusicArtistGenreArgument band = new ContentArguments.MusicArtistGenreArgument();
        band.stringArgument = "The Band";
        band.count = 2;
        List<FileEntry> songs = drive.load(ContentListType.MUSIC_ARTIST_SONGS, band);
        assertEquals(2, songs.size());
    }
}
