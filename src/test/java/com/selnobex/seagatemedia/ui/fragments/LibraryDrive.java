package com.selnobex.seagatemedia.ui.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;
import nas.NasStandIn;

/**
 * Test helper of the library jobs: a folder of media files served by the drive stand-in, the app
 * connected to it, and the lists the app publishes in its template (CMD_TEMPLATE_UPDATE).
 */
public final class LibraryDrive {

    final File root;
    final NasStandIn nas;
    private volatile Bundle lastTemplate;

    public LibraryDrive(File root) throws IOException {
        this.root = root;
        file("Videos/Comedy/Holiday/beach.mp4", 3000);
        file("Videos/Comedy/Holiday/alps.mkv", 2000);
        file("Videos/Drama/Wedding/vows.mp4", 1000);
        file("Photos/Beach/sun.jpg", 500);
        file("Photos/Beach/sand.png", 400);
        file("Docs/Work/report.pdf", 100);
        file("Docs/Home/list.txt", 50);
        song("Music/Band/First/one.mp3", "One", "The Band", "First", "2001", 17);
        song("Music/Band/First/two.mp3", "Two", "The Band", "First", "2001", 17);
        song("Music/Solo/Quiet/three.mp3", "Three", "Solo", "Quiet", "1999", 8);
        nas = NasStandIn.start(root, 0);
        // The start's connection check finds no drive first; the drive is chosen after it.
        long settle = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < settle) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        BusinessManager manager = ServiceLocator.get(BusinessManager.class);
        manager.mediaState.setPrimaryServer(
                new UPnPDevice("drive", "http://127.0.0.1:" + nas.getPort(), false, true));
        EventBus.getDefault().register(this);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
        nas.stop();
    }

    /** The app's own bus: the template it publishes after each load. */
    public void onEvent(DocumentRequest request) {
        if (request.getModel() == BusEvents.UiCommand.CMD_TEMPLATE_UPDATE && request.getExtras() != null
                && request.getExtras().containsKey(key(R.string.param_template_loaded_items))) {
            lastTemplate = request.getExtras();
        }
    }

    /**
     * Asks for a list the way its screen does (UI_INITIAL_DATA_NEEDED on the app's bus) and returns
     * the items the app publishes for it.
     */
    public <T> List<T> load(ContentListType type, ContentArguments arguments) {
        lastTemplate = null;
        Bundle bundle = new Bundle();
        bundle.putInt(key(R.string.param_current_data_type), type.ordinal());
        bundle.putInt(key(R.string.param_current_sorting), SortOrder.DEFAULT.ordinal());
        bundle.putSerializable(key(R.string.param_data_fragment_argument), arguments);
        EventBus.getDefault().post(new DocumentRequest(BusEvents.UiEvent.UI_INITIAL_DATA_NEEDED, bundle));
        return awaitItems(type);
    }

    /** Searches a list the way its search box does (UI_DATA_SEARCH) and returns what it finds. */
    public <T> List<T> search(ContentListType type, ContentArguments arguments, String query) {
        lastTemplate = null;
        Bundle bundle = new Bundle();
        bundle.putInt(key(R.string.param_current_data_type), type.ordinal());
        bundle.putInt(key(R.string.param_current_sorting), SortOrder.DEFAULT.ordinal());
        bundle.putSerializable(key(R.string.param_data_fragment_argument), arguments);
        bundle.putString(key(R.string.param_search_criteria), query);
        EventBus.getDefault().post(new DocumentRequest(BusEvents.UiEvent.UI_DATA_SEARCH, bundle));
        return awaitItems(type);
    }

    /** Runs the main looper until the template lists items, for at most 10 s. */
    @SuppressWarnings("unchecked")
    public <T> List<T> awaitItems(ContentListType type) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Bundle t = lastTemplate;
            if (t != null && t.getInt(key(R.string.param_current_data_type), -1) == type.ordinal()) {
                DocumentLists<T> lists = (DocumentLists<T>) t.getSerializable(key(R.string.param_template_loaded_items));
                if (lists != null && lists.getItems() != null && !lists.getItems().isEmpty()) {
                    return lists.getItems();
                }
            }
        }
        throw new AssertionError("no items were loaded");
    }

    static String key(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private void file(String path, int size) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
    }

    /** An MP3 body with an ID3v1 tag (title, artist, album, year, genre). */
    private void song(String path, String title, String artist, String album, String year, int genre)
            throws IOException {
        byte[] data = new byte[700];
        byte[] tag = new byte[128];
        put(tag, 0, "TAG", 3);
        put(tag, 3, title, 30);
        put(tag, 33, artist, 30);
        put(tag, 63, album, 30);
        put(tag, 93, year, 4);
        tag[127] = (byte) genre;
        System.arraycopy(tag, 0, data, data.length - 128, 128);
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private static void put(byte[] tag, int at, String s, int len) {
        byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        System.arraycopy(b, 0, tag, at, Math.min(len, b.length));
    }
}
