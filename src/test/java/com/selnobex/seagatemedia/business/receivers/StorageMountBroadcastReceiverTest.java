package com.selnobex.seagatemedia.business.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * SD card: the manifest's receiver turns the system's mount broadcasts into mounted / not
 * mounted for its listener. (Robolectric drops the filter's data scheme, so the broadcasts here
 * carry no card uri.)
 */
@RunWith(RobolectricTestRunner.class)
public class StorageMountBroadcastReceiverTest {

    @After
    public void tearDown() {
        StorageMountBroadcastReceiver.setListener(null);
    }

    @Test
    public void mountBroadcastsReachTheListenerAsMountedOrNot() {
        final List<String> seen = new ArrayList<>();
        StorageMountBroadcastReceiver.setListener(new StorageMountBroadcastReceiver.MountListener() {
            @Override
            public void onMountChanged(boolean mounted, Uri data) {
                seen.add(mounted + " " + data);
            }
        });
        String[] actions = {Intent.ACTION_MEDIA_MOUNTED, Intent.ACTION_MEDIA_EJECT,
                Intent.ACTION_MEDIA_UNMOUNTED, Intent.ACTION_MEDIA_REMOVED,
                Intent.ACTION_MEDIA_BAD_REMOVAL, Intent.ACTION_MEDIA_CHECKING};
        for (String action : actions) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<String> expected = new ArrayList<>();
        expected.add("true null");
        for (int i = 0; i < 4; i++) {
            expected.add("false null");
        }
        assertEquals(expected, seen);
    }
}
