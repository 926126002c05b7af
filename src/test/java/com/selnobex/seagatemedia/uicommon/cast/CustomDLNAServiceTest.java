package com.selnobex.seagatemedia.uicommon.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** K4: playing a drive file on the DLNA stand-in renderer through the app's CustomDLNAService. */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void playMediaLoadsTheUrlWithDidlMetadataThenPlays() {
        CustomDLNAService service = connectedService();
        AtomicReference<MediaPlayer.MediaLaunchObject> launched = new AtomicReference<>();
        String url = "http://127.0.0.1:8080/Music/My Song.mp3";

        service.playMedia(url, "audio/mp3",
                Collections.singletonList(new MediaInfo(url, "audio/mp3", "My Song", "Artist")), false,
                new MediaPlayer.LaunchListener() {
                    @Override public void onSuccess(MediaPlayer.MediaLaunchObject object) { launched.set(object); }
                    @Override public void onError(ServiceCommandError error) { throw error; }
                });
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(launched.get());
        assertSame(service, launched.get().mediaControl);
        assertEquals("http://127.0.0.1:8080/Music/My%20Song.mp3", service.getCurrentUri());
        assertEquals(MediaControl.PlayStateStatus.Playing, service.getCurrentPlayState());
        String didl = service.getCurrentUriMetaData();
        assertTrue(didl, didl.contains("http-get:*:audio/mpeg:DLNA.ORG_OP=01"));
        assertTrue(didl, didl.contains("object.item.audioItem"));
        assertTrue(didl, didl.contains("<dc:title>My Song</dc:title>"));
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
}
