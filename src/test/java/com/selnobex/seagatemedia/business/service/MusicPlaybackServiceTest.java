package com.selnobex.seagatemedia.business.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;

import nas.NasStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** P1: the music service plays a song of the drive; a toggle (notification or media button) pauses it. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsASongFromTheDriveAndTogglePauses() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceLocator.<PermissionManager>get(PermissionManager.class).refreshPermissions();
        File root = folder.newFolder("drive");
        Files.write(new File(root, "song.mp3").toPath(), new byte[4096]);
        NasStandIn nas = NasStandIn.start(root, 0);
        try {
            String url = nas.getBaseUrl() + "/song.mp3";
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 0));
            MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();

            try { android.media.MediaPlayer t = new android.media.MediaPlayer(); t.setDataSource(url); System.out.println("DBG2 ok " + shadowOf(t).getState()); } catch (Throwable e) { e.printStackTrace(System.out); }
            service.playSong(url, "Artist", "Song", null);
            shadowOf(Looper.getMainLooper()).idle();

            java.lang.reflect.Field mp = MusicPlaybackService.class.getDeclaredField("mediaPlayer"); mp.setAccessible(true);
            java.lang.reflect.Field pr = MusicPlaybackService.class.getDeclaredField("isPrepared"); pr.setAccessible(true);
            System.out.println("DBG granted=" + PermissionManager.isPhoneGranted() + " mp=" + mp.get(service) + " prepared=" + pr.get(service)
                + " state=" + (mp.get(service) == null ? null : shadowOf((android.media.MediaPlayer) mp.get(service)).getState()) + " target=" + service.getPlaybackTarget());
            assertTrue(service.isPlaying());
            assertEquals("Song", service.getCurrentTrackInfo().getTitle());

            service.onStartCommand(new Intent(app, MusicPlaybackService.class)
                    .putExtra(MusicPlaybackService.EXTRA_ACTION, MusicPlaybackService.TOGGLE), 0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(service.isPlaying());
        } finally {
            nas.stop();
        }
    }
}
