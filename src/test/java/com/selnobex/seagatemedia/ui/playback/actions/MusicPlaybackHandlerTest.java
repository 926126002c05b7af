package com.selnobex.seagatemedia.ui.playback.actions;

import static com.selnobex.seagatemedia.PhoneScreens.await;
import static com.selnobex.seagatemedia.PhoneScreens.idle;
import static com.selnobex.seagatemedia.PhoneScreens.openSection;
import static com.selnobex.seagatemedia.PhoneScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.connectsdk.service.DLNAService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.queue.QueueListViewActivity;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.ConnectSDKManager;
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

/** With the Chromecast picked from the cast button, a drive song plays on it and the queue screen lists it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class MusicPlaybackHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MusicPlaybackService service;

    @Test
    public void songPlaysOnTheChromecastAndTheQueueScreenListsIt() throws Exception {
        DriveScreens drive = playFromTheCastButton("Stand-in Chromecast", "two.mp3", "one.mp3");
        try {
            MainActivity main = drive.main();
            String played = drive.address() + "/Music/two.mp3";
            assertTrue(DriveScreens.idleUntil(() -> VideoCastManager.getInstance().getMediaQueue().getCurrentItem() != null
                    && VideoCastManager.getInstance().getMediaQueue().getCurrentItem().getMedia().getContentId().endsWith(played), 10000));
            assertEquals(2, VideoCastManager.getInstance().getPlaybackStatus());

            MenuItem queueItem = ((Toolbar) main.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_queue);
            assertTrue(queueItem.isVisible());
            main.onOptionsItemSelected(queueItem);
            idle(300);
            Intent queue = shadowOf(main).getNextStartedActivity();
            while (!queue.getComponent().getClassName().equals(QueueListViewActivity.class.getName())) {
                queue = shadowOf(main).getNextStartedActivity();
            }
            ListView rows = Robolectric.buildActivity(QueueListViewActivity.class, queue).setup().get().findViewById(R.id.queue_list);
            assertEquals(1, rows.getAdapter().getCount());
            assertEquals("two.mp3", rows.getAdapter().getItem(0));
        } finally {
            drive.close();
        }
    }

    /** A song played on the DLNA renderer stops there when the notification is swiped away. */
    @Test
    public void swipingTheNotificationStopsTheSongOnTheDlnaRenderer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoCastManager.getInstance().disconnect(); // the other case leaves the Chromecast picked
        ConnectSDKManager manager = CastLaunchManager.getInstance().getConnectSDKManager(app);
        DriveScreens drive = playFromTheCastButton("Stand-in DLNA TV", "one.mp3");
        try {
            DLNAService tv = (DLNAService) manager.getConnectedDevice().getCapability(MediaPlayer.class);
            assertTrue(DriveScreens.idleUntil(() -> tv.getCurrentPlayState() == MediaControl.PlayStateStatus.Playing, 10000));

            service.onStartCommand(new Intent(app, MusicPlaybackService.class)
                    .putExtra(MusicPlaybackService.EXTRA_ACTION, MusicPlaybackService.FINISH_PLAYBACK), 0, 2);

            assertTrue(DriveScreens.idleUntil(() -> tv.getCurrentPlayState() == MediaControl.PlayStateStatus.Idle, 10000));
        } finally {
            manager.disconnect(); // the cast button of the other case offers the chooser again
            drive.close();
        }
    }

    /** Connects the drive holding the songs, then plays the song on the device picked from the music section's cast button. */
    private DriveScreens playFromTheCastButton(String device, String song, String... otherSongs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceLocator.get(PermissionManager.class).refreshPermissions();
        for (String name : otherSongs) {
            write(name);
        }
        write(song);
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            // Robolectric binds services only to what the test hands it: the running music service's binder.
            service = Robolectric.buildService(MusicPlaybackService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlaybackService.class),
                    service.onBind(new Intent(app, MusicPlaybackService.class)));
            MainActivity main = drive.main();
            openSection(main, main.getString(R.string.menufrag_music));
            tap("Cast");
            await("Stand-in Chromecast");
            tap(device);
            tap(song);
            tap(main.getString(R.string.play));
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                service.onStartCommand(start, 0, 1);
            }
        } catch (Throwable failed) {
            drive.close();
            throw failed;
        }
        return drive;
    }

    private void write(String name) throws Exception {
        File song = new File(folder.getRoot(), "Music/" + name);
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[800]);
    }
}
