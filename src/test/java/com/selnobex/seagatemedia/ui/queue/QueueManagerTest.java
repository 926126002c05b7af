package com.selnobex.seagatemedia.ui.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's copy of the Chromecast queue follows the receiver, and a cleared copy asks for a rebuild. */
@RunWith(RobolectricTestRunner.class)
public class QueueManagerTest {

    private static MediaQueueItem item(String url) {
        return new MediaQueueItem.Builder(new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("audio/mpeg").build()).build();
    }

    @Test
    public void mirrorsTheReceiverQueueAndNeedsARebuildAfterClear() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VideoCastManager manager = VideoCastManager.initialize(context, new com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration.Builder("APP").build());
        MediaRouter router = MediaRouter.getInstance(context);
        for (MediaRouter.RouteInfo r : router.getRoutes()) {
            if (CastDevice.getFromBundle(r.getExtras()) != null) r.select();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isConnected());

        QueueManager queue = QueueManager.getInstance();
        manager.queueLoad(new MediaQueueItem[] {item("http://127.0.0.1/a.mp3"), item("http://127.0.0.1/b.mp3")}, 0, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, queue.getCount());
        assertFalse(queue.isRebuildRequired());

        queue.clear();
        assertEquals(0, queue.getCount());
        assertTrue(queue.isRebuildRequired());

        manager.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, queue.getItemCount());
        assertFalse(queue.isRebuildRequired());
    }
}
