package com.selnobex.seagatemedia.ui.activities;

import static com.selnobex.seagatemedia.PhoneScreens.openSection;
import static com.selnobex.seagatemedia.PhoneScreens.started;
import static com.selnobex.seagatemedia.PhoneScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A slideshow's music option opens the drive's songs; the song picked plays under the show and the option names it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class SlideshowMusicActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void musicPickedFromTheDrivePlaysUnderTheShow() throws Exception {
        for (String name : new String[] {"Pictures/sun.jpg", "Pictures/sea.jpg", "Music/waves.mp3", "Music/wind.mp3"}) {
            new File(folder.getRoot(), name).getParentFile().mkdirs();
            Files.write(new File(folder.getRoot(), name).toPath(), new byte[700]);
        }
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            ServiceLocator.get(PermissionManager.class).refreshPermissions();
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
            MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlaybackService.class),
                    service.onBind(new Intent(app, MusicPlaybackService.class)));
            MainActivity main = drive.main();
            openSection(main, main.getString(R.string.menufrag_photos));
            tap("sun.jpg");
            SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, started(SlideShowActivity.class)).setup().get();
            Menu menu = ((Toolbar) slides.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
            slides.onOptionsItemSelected(menu.findItem(R.id.slideshow));
            tap(slides.getString(R.string.slideshow_music));

            SlideshowMusicActivity picker = Robolectric.buildActivity(SlideshowMusicActivity.class,
                    started(SlideshowMusicActivity.class)).setup().get();
            tap("waves.mp3");
            assertTrue("the picker goes back to the show", picker.isFinishing());
            // Robolectric starts no service by itself: what the app starts is handed to the running one.
            assertTrue("the song plays", DriveScreens.idleUntil(() -> {
                for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                    service.onStartCommand(start, 0, 1);
                }
                return service.isPlaying();
            }, 60000));
            assertEquals("http://" + drive.address() + "/Music/waves.mp3", service.getCurrentTrackInfo().getStreamUrl());
            TextView music = slides.findViewById(R.id.musicText);
            assertTrue(DriveScreens.idleUntil(() -> music.getText().toString().contains("waves"), 60000));
        } finally {
            drive.close();
        }
    }
}
