package com.selnobex.seagatemedia.ui.actions;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import nas.NasStandIn;

import org.robolectric.RuntimeEnvironment;

/**
 * The drive stand-in on a folder, with the app pointed at it the way a saved drive is, and the
 * storage permission granted: what the transfer tests share.
 */
final class XferTestDrive {

    final File root;
    final NasStandIn nas;

    XferTestDrive(File root) throws IOException {
        this(root, 0);
    }

    /** On a given port: the raw-socket upload dials port 80 of the drive. */
    XferTestDrive(File root, int port) throws IOException {
        this.root = root;
        nas = NasStandIn.start(root, port);
        Application app = RuntimeEnvironment.getApplication();
        // The phone's storage is mounted and has room.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(),
                1 << 20, 1 << 19, 1 << 19);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceLocator.get(PermissionManager.class).refreshPermissions();
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        // The start's connection check finds no drive first; the drive is chosen after it.
        settle(3000);
        business.mediaState.setPrimaryServer(new UPnPDevice("drive",
                port == 80 ? "http://127.0.0.1" : nas.getBaseUrl(), false, true));
    }

    File put(String path, byte[] bytes) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** An entry of the drive as the listings make it: named by its url, with its full address. */
    com.selnobex.seagatemedia.uicommon.model.FileEntry entry(String url, long size) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new com.selnobex.seagatemedia.uicommon.model.CloudDocument(url, nas.getBaseUrl() + url,
                com.selnobex.seagatemedia.uicommon.model.CloudProvider.NONE, name, size,
                name.substring(name.lastIndexOf('.') + 1), 0);
    }

    void stop() {
        nas.stop();
    }

    /**
     * The screens that earlier tests left open are still subscribed to the default bus; this
     * test's screens get a bus of their own.
     */
    static void freshBus() {
        try {
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static byte[] bytes(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + 7);
        }
        return b;
    }
}
