package com.selnobex.seagatemedia.ui.playback.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.ui.activities.NowPlayingActivity;
import com.selnobex.seagatemedia.ui.activities.TasksActivity;
import com.selnobex.seagatemedia.ui.fragments.AllSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.LibraryDrive;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** P1: playing a list of the drive's songs queues them in the music service, which plays the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playingAListStartsTheChosenSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceLocator.get(PermissionManager.class).refreshPermissions();
        // Robolectric's player accepts only sources it is told about: here any, one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        LibraryDrive drive = new LibraryDrive(folder.getRoot());
        try {
            List<AudioFile> songs = new ArrayList<>(drive.<AudioFile>load(ContentListType.SONGS_ALL, null));
            MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlaybackService.class),
                    service.onBind(new Intent(app, MusicPlaybackService.class)));
            TasksActivity screen = Robolectric.buildActivity(TasksActivity.class).setup().get();
            AllSongsFragment list = new AllSongsFragment();
            screen.getSupportFragmentManager().beginTransaction().add(list, "songs").commitNow();

            AudioFile chosen = songs.get(1);
            new MusicPlaybackHandler(list).playItems(songs, chosen, false, PlaybackAction.PLAY_PLAYLIST);

            // The connector starts the service before the queue request comes.
            Intent start = shadowOf(app).getNextStartedService();
            while (start.getIntExtra(MusicPlaybackService.EXTRA_ACTION, -1) != MusicPlaybackService.LOAD_QUEUE_POSITION) {
                start = shadowOf(app).getNextStartedService();
            }
            assertEquals(MusicPlaybackService.class.getName(), start.getComponent().getClassName());
            assertEquals(NowPlayingActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            service.onStartCommand(start, 0, 1);

            // The song is fetched from the drive (cached, or streamed through the app's proxy), then handed to the player.
            Field f = MusicPlaybackService.class.getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            long end = System.currentTimeMillis() + 10000;
            while (shadowOf((MediaPlayer) f.get(service)).getDataSource() == null
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
            Field url = MusicPlaybackService.class.getDeclaredField("currentUrl");
            url.setAccessible(true);
            String played = (String) url.get(service);
            assertTrue(played, played.endsWith("/Music/" + chosen.getUrl().split("/Music/")[1]));
            assertEquals(DataSource.toDataSource(played), shadowOf((MediaPlayer) f.get(service)).getDataSource());
        } finally {
            drive.close();
        }
    }
}
