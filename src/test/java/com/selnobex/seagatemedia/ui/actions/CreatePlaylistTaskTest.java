package com.selnobex.seagatemedia.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** L8: a new playlist made of chosen songs is saved on the drive, listed, and added to. */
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
    public void createsAPlaylistOfTheChosenSongs() throws Exception {
        List<FileEntry> songs = drive.load(ContentListType.SONGS_ALL, null);
        CreatePlaylistTask task = new CreatePlaylistTask();
        task.setPlaylistType(ContentListType.MUSIC_PLAYLISTS);
        task.setPlaylistName("Mix");
        task.setItems(songs.subList(0, 2));
        task.execute();

        File list = new File(folder.getRoot(), "Playlists/Mix.m3u");
        long end = System.currentTimeMillis() + 60000;
        while (!list.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        List<String> entries = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, entries.size());
        assertTrue(entries.get(0).startsWith("/Music/"));

        List<Track> playlists = drive.load(ContentListType.MUSIC_PLAYLISTS, null);
        assertEquals("Mix", playlists.get(0).getLabel());

        PlaylistUpdater updater = new PlaylistUpdater();
        updater.setSourceType(ContentListType.MUSIC_PLAYLISTS);
        updater.setOperation(ItemAction.ADD_TO_PLAYLIST);
        updater.setItems2(List.of(playlists.get(0)));
        updater.setItems(songs.subList(2, 3));
        updater.execute();
        end = System.currentTimeMillis() + 60000;
        while (entries.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            entries = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
        }
        assertEquals(entries.toString(), 3, entries.size());
    }
}
