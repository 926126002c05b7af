package com.selnobex.seagatemedia.ui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.Menu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.ui.activities.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Test helper of the library jobs: a folder of videos, photos in two albums, tagged songs,
 * documents, two playlists and a slideshow, served by the drive stand-in; the app connected to it
 * through its screens; the drawer's sections opened and the rows of the shown list read and tapped.
 */
public final class LibraryDrive {

    final File root;
    final DriveScreens screens;
    public final MainActivity main;

    public LibraryDrive(File root) throws IOException {
        this.root = root;
        video("Videos/Comedy/Holiday/beach.mp4", 3000, 7);
        file("Videos/Comedy/Holiday/alps.mkv", 2000);
        file("Videos/Drama/Wedding/vows.mp4", 1000);
        photo("Photos/Beach/sun.jpg");
        photo("Photos/Beach/sand.png");
        photo("Photos/Garden/rose.jpg");
        file("Docs/Work/report.pdf", 100);
        file("Docs/Home/list.txt", 50);
        song("Music/Band/First/one.mp3", "One", "The Band", "First", "2001", 17, 3);
        song("Music/Band/First/two.mp3", "Two", "The Band", "First", "2001", 17, 4);
        song("Music/Solo/Quiet/three.mp3", "Three", "Solo", "Quiet", "1999", 8, 5);
        text("Playlists/Road trip.m3u", "/Music/Band/First/one.mp3\n/Music/Band/First/two.mp3\n");
        text("Playlists/Sunday.m3u", "/Music/Solo/Quiet/three.mp3\n");
        text("Playlists/Flowers.ppls", "/Photos/Garden/rose.jpg\n");
        screens = DriveScreens.connect(root);
        main = screens.main();
    }

    public void close() {
        screens.close();
    }

    /** Taps the drawer's row that reads the label. */
    public void open(String label) {
        ListView menu = main.findViewById(R.id.menuListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (texts(menu.getAdapter().getView(i, null, menu)).contains(label)) {
                shadowOf(menu).performItemClick(i);
                DriveScreens.idleUntil(() -> false, 200);
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /**
     * Taps the main screen's menu item (in the menu the screen makes) and returns the screen it
     * opens; the music service is bound as the system binds it.
     */
    public <T extends Activity> T menu(int id, Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlaybackService.class),
                Robolectric.buildService(MusicPlaybackService.class).create().get().onBind(new Intent()));
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        if (!menu.findItem(id).isVisible()) {
            throw new AssertionError("the menu shows no " + menu.findItem(id).getTitle());
        }
        main.onOptionsItemSelected(menu.findItem(id));
        T shown = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        DriveScreens.idleUntil(() -> false, 300);
        return shown;
    }

    /** Picks the view at the position in the section's spinner. */
    public void view(int position) {
        android.widget.Spinner spinner = find(main.getWindow().getDecorView(), android.widget.Spinner.class);
        spinner.setSelection(position);
        DriveScreens.idleUntil(() -> false, 300);
    }

    /** The texts of each row of the activity's list (scrolled to each), once it has at least n rows. */
    public static List<String> rows(Activity activity, int n) {
        return rows(activity.getWindow().getDecorView(), n);
    }

    /** The texts of each row of the list under a view (scrolled to each), once it has at least n rows. */
    public static List<String> rows(View view, int n) {
        RecyclerView[] list = new RecyclerView[1];
        DriveScreens.idleUntil(() -> (list[0] = find(view, RecyclerView.class)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() >= n, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list[0] != null && i < list[0].getAdapter().getItemCount(); i++) {
            rows.add(texts(row(list[0], i)));
        }
        return rows;
    }

    /** Taps the row whose texts hold the word, once the activity's list shows it. */
    public static void tap(Activity activity, String word) {
        touch(activity, word, false);
    }

    /** Long-presses the row whose texts hold the word (the selection starts), once the activity's list shows it. */
    public static void press(Activity activity, String word) {
        touch(activity, word, true);
    }

    /** Picks the entry of the selection's action bar. */
    public void act(int id) {
        ((DataFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).getActionMode()
                .getMenu().performIdentifierAction(id, 0);
    }

    private static void touch(Activity activity, String word, boolean longPress) {
        View[] row = new View[1];
        DriveScreens.idleUntil(() -> {
            RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                if (texts(row[0] = row(list, i)).contains(word)) {
                    return true;
                }
            }
            return (row[0] = null) != null;
        }, 20000);
        if (row[0] == null) {
            throw new AssertionError("no row holds " + word);
        }
        if (longPress) {
            row[0].performLongClick();
        } else {
            row[0].performClick();
        }
        DriveScreens.idleUntil(() -> false, 300);
    }

    /** The list scrolled to a row, and the row. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        DriveScreens.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The visible texts under a view, joined by " | ". */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = texts(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty()) {
                sb.append(sb.length() > 0 ? " | " : "").append(t);
            }
        }
        return sb.toString();
    }

    /** The first visible view of the type under a view. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private File file(String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private void text(String path, String text) throws IOException {
        Files.write(file(path, 0).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void photo(String path) throws IOException {
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", file(path, 0));
    }

    /** A video whose movie header gives its length: timescale 1000, that many seconds. */
    private void video(String path, int size, int seconds) throws IOException {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(size).putInt(116).put("moov".getBytes(StandardCharsets.ISO_8859_1))
                .putInt(108).put("mvhd".getBytes(StandardCharsets.ISO_8859_1)).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        Files.write(file(path, 0).toPath(), b.array());
    }

    /** An MP3 of that many seconds at 128 kbit/s (its frame header first) with an ID3v1 tag (title, artist, album, year, genre). */
    private void song(String path, String title, String artist, String album, String year, int genre, int seconds)
            throws IOException {
        byte[] data = new byte[16000 * seconds + 128];
        data[0] = (byte) 0xff;
        data[1] = (byte) 0xfb;
        data[2] = (byte) 0x90;
        byte[] tag = new byte[128];
        put(tag, 0, "TAG", 3);
        put(tag, 3, title, 30);
        put(tag, 33, artist, 30);
        put(tag, 63, album, 30);
        put(tag, 93, year, 4);
        tag[127] = (byte) genre;
        System.arraycopy(tag, 0, data, data.length - 128, 128);
        Files.write(file(path, 0).toPath(), data);
    }

    private static void put(byte[] tag, int at, String s, int len) {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, tag, at, Math.min(len, b.length));
    }
}
