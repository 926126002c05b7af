package com.selnobex.seagatemedia.uicommon.cast;

import static com.selnobex.seagatemedia.PhoneScreens.await;
import static com.selnobex.seagatemedia.PhoneScreens.openSection;
import static com.selnobex.seagatemedia.PhoneScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.LgVideoCastControllerActivity;
import com.selnobex.seagatemedia.ui.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Casting to the DLNA stand-in renderer through the app's CustomDLNAService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class CustomDLNAServiceTest {

    private static CustomDLNAService connectedService() {
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        DiscoveryManager manager = DiscoveryManager.getInstance();
        manager.registerDeviceService(CustomDLNAService.class, SSDPDiscoveryProvider.class);
        manager.start();
        ConnectableDevice device = manager.getCompatibleDevices().values().iterator().next();
        device.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.isConnected());
        return (CustomDLNAService) device.getCapability(MediaPlayer.class);
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The cast button lists the DLNA renderer beside the Chromecast; a drive video played then reaches it with its metadata. */
    @Test
    public void videoCastsToTheDlnaRendererPickedFromTheCastButton() throws Exception {
        File video = new File(folder.getRoot(), "Videos/beach.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[900]);
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            MainActivity main = drive.main();
            openSection(main, main.getString(R.string.menufrag_videos));
            tap("Cast");
            await("Stand-in Chromecast");
            tap("Stand-in DLNA TV");
            tap("beach.mp4");
            tap(main.getString(R.string.play));
            ConnectSDKManager manager = CastLaunchManager.getInstance().getConnectSDKManager(main);
            CustomDLNAService tv = (CustomDLNAService) manager.getConnectedDevice().getCapability(MediaPlayer.class);
            String played = drive.address() + "/Videos/beach.mp4";

            assertTrue(DriveScreens.idleUntil(() -> tv.getCurrentUri() != null && tv.getCurrentUri().endsWith(played), 60000));
            assertTrue(DriveScreens.idleUntil(() -> tv.getCurrentPlayState() == MediaControl.PlayStateStatus.Playing, 60000));
            // the renderer is told what it plays: the video's title and its class
            String metadata = tv.getCurrentUriMetaData();
            assertTrue(metadata, metadata.matches("(?s).*<dc:title>[^<]*beach[^<]*</dc:title>.*") && metadata.contains("object.item.videoItem"));
        } finally {
            drive.close();
        }
    }

    @Test
    public void aMimeTypeWithoutTypeIsRefusedAndNothingIsSent() {
        CustomDLNAService service = connectedService();
        AtomicReference<ServiceCommandError> failed = new AtomicReference<>();
        String before = service.getCurrentUri();

        service.playMedia("http://127.0.0.1:8080/a.bin", "/mp4", Collections.<MediaInfo>emptyList(), false,
                new MediaPlayer.LaunchListener() {
                    @Override public void onSuccess(MediaPlayer.MediaLaunchObject object) { }
                    @Override public void onError(ServiceCommandError error) { failed.set(error); }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(failed.get());
        assertEquals(before, service.getCurrentUri());
    }

    /** The renderer's controller screen stays up through a rotation (its fragment is kept and told first). */
    @Test
    public void theControllerScreenSurvivesARotation() {
        CastLaunchManager.getInstance().getChromecastManager(RuntimeEnvironment.getApplication());
        ConnectSDKManager manager = CastLaunchManager.getInstance().getConnectSDKManager(RuntimeEnvironment.getApplication());
        DiscoveryManager.getInstance().start();
        manager.selectDevice(DiscoveryManager.getInstance().getCompatibleDevices().values().iterator().next());
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.gms.cast.MediaMetadata title = new com.google.android.gms.cast.MediaMetadata(1);
        title.putString("com.google.android.gms.cast.metadata.TITLE", "beach");
        Intent show = new Intent(RuntimeEnvironment.getApplication(), LgVideoCastControllerActivity.class).putExtra("media",
                com.google.android.libraries.cast.companionlibrary.utils.Utils.mediaInfoToBundle(new com.google.android.gms.cast.MediaInfo.Builder("http://127.0.0.1/beach.mp4").setStreamType(1).setContentType("video/mp4").setMetadata(title).build()));
        ActivityController<LgVideoCastControllerActivity> screen = Robolectric.buildActivity(LgVideoCastControllerActivity.class, show);
        Configuration turned = new Configuration(screen.setup().get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        try {
            screen.configurationChange(turned);
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(screen.get().isFinishing());
            assertTrue(((TextView) screen.get().findViewById(R.id.textview2)).getText().toString().contains("Stand-in DLNA TV"));
        } finally {
            manager.disconnect(); // the cast button of the other cases offers the chooser again
        }
    }
}
