package com.selnobex.seagatemedia.ui.actions;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The drive stand-in on a folder, the app connected to it through the screens (the storage
 * permission granted unless asked otherwise), and the taps of the file jobs: a folder opened from
 * the drawer, rows selected by a long-press, the selection's action bar.
 */
final class XferTestDrive {

    final File root;
    final DriveScreens drive;
    final MainActivity main;

    XferTestDrive(File root, String... files) throws IOException {
        this(root, true, files);
    }

    /** Puts the files (each its own bytes) on the drive, then connects. */
    XferTestDrive(File root, boolean storage, String... files) throws IOException {
        this.root = root;
        for (int i = 0; i < files.length; i++) {
            put(files[i], bytes(100 * (i + 1)));
        }
        // The phone's storage is mounted and has room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        if (storage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        drive = DriveScreens.connect(root);
        main = drive.main();
    }

    File put(String path, byte[] bytes) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The drive's entry of the drawer (its one partition, "Public"), then the folder rows. */
    void openDrive(String... folders) throws Exception {
        open(main.getString(R.string.menufrag_on, "Drive"), folders);
    }

    /** The drawer's entry with that label, then the folder rows. */
    void open(String entry, String... folders) throws Exception {
        ListView menu = main.findViewById(R.id.menuListView);
        int[] at = {-1};
        // the drive's rows come once its partitions are read
        await(() -> {
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                TextView label = menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuName);
                if (label != null && entry.contentEquals(label.getText()) && menu.getAdapter().isEnabled(i)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        main.openMenuDrawerAndClickItem(null);
        // the row as the drawer lays it out, scrolled to when the drawer is long
        menu.getOnItemClickListener().onItemClick(menu, menu.getAdapter().getView(at[0], null, menu), at[0], at[0]);
        for (String folder : folders) {
            row(folder).performClick();
        }
    }

    /** Long-presses the first row, taps the others: the selection's action bar opens. */
    void select(String... names) throws Exception {
        row(names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) {
            row(names[i]).performClick();
        }
    }

    /** An entry of the selection's action bar. */
    void act(int id) {
        ((DataFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .getActionMode().getMenu().performIdentifierAction(id, 0);
        DriveScreens.idleUntil(() -> false, 300);
    }

    /** The dialog shown under the tag. */
    DialogFragment dialog(String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list's row that shows the name (a song's row: its title) (scrolled to), once it shows. */
    View row(String name) throws Exception {
        View[] row = new View[1];
        if (!DriveScreens.idleUntil(() -> (row[0] = shownRow(main.findViewById(R.id.fragmentContainer), name)) != null, 60000)) {
            throw new AssertionError("no row shows " + name);
        }
        return row[0];
    }

    static View shownRow(View content, String name) {
        RecyclerView list = find(content, RecyclerView.class);
        for (int p = 0; list != null && list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.itemName);
                label = label != null ? label : list.getChildAt(i).findViewById(R.id.songName);
                if (label != null && label.getText().toString().replaceFirst(".*/", "").equals(name)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** An entry of the drive as the listings make it: named by its url, with its full address. */
    com.selnobex.seagatemedia.uicommon.model.FileEntry entry(String url, long size) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new com.selnobex.seagatemedia.uicommon.model.CloudDocument(url, drive.nas().getBaseUrl() + url,
                com.selnobex.seagatemedia.uicommon.model.CloudProvider.NONE, name, size,
                name.substring(name.lastIndexOf('.') + 1), 0);
    }

    void close() {
        drive.close();
    }

    void stop() {
        close();
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            DriveScreens.idleUntil(() -> false, 100);
        }
    }

    /** The screens that earlier tests left open stay subscribed to the default bus; this test's get their own. */
    static void freshBus() throws ReflectiveOperationException {
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    static byte[] bytes(int size) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + size);
        }
        return b;
    }
}
