package com.selnobex.seagatemedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: files on the phone, and taps on what the screens show (the main screen's drawer, rows by their text). */
public final class PhoneScreens {

    private PhoneScreens() {
    }

    public static File phoneFile(String path, int size) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    /** Starts the main screen and opens the phone's folder through the drawer's phone entry and the folder rows. */
    public static MainActivity openPhoneFolder(String... folders) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        openSection(main, main.getString(R.string.menufrag_on, Build.MODEL));
        for (String folder : folders) {
            tap(folder);
        }
        return main;
    }

    /** Opens the main screen's drawer and picks its entry of that label. */
    public static void openSection(MainActivity main, String label) {
        ListView menu = main.findViewById(R.id.menuListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView name = menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuName);
            if (name != null && label.contentEquals(name.getText())) {
                main.openMenuDrawerAndClickItem(null);
                shadowOf(menu).performItemClick(i);
            }
        }
        idle(300);
    }

    /** Waits (at most 60 s) until a view shows the text (or is described by it), then clicks it or the row it stands in. */
    public static void tap(String text) {
        View v = await(text);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        idle(300);
    }

    public static View await(String text) {
        long end = System.currentTimeMillis() + 60000;
        View v;
        while ((v = findInWindows(text)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("nothing shows " + text + "; shown: " + findInWindows(null));
            }
            idle(100);
        }
        return v;
    }

    /** Waits (at most 60 s) for the screen of that class to be started, passing over others (the onboarding). */
    public static Intent started(Class<? extends Activity> screen) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            idle(next == null ? 100 : 0);
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Looks in every window that shows (the screens, their dialogs), the top one first. */
    public static View findInWindows(String text) {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = find(WindowManagerGlobal.getInstance().getRootView(names[i]), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view that shows the text (or a path ending in it), a clickable one (a button) before a label of the same text. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text != null && (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                || ((TextView) v).getText().toString().endsWith("/" + text)) || text.equals(v.getContentDescription()))) {
            return v;
        } else if (v instanceof TextView && text == null) {
            System.out.println("shows '" + ((TextView) v).getText() + "'");
        }
        View first = null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null && found.isClickable()) {
                return found;
            }
            first = first != null ? first : found;
        }
        return first;
    }

    /** Runs the main looper for that many milliseconds of its clock, letting background threads work. */
    public static void idle(int millis) {
        // a canvas of this test's own: Robolectric drops native objects between tests
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // a frame: views that move (drawers) advance when they are drawn
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                WindowManagerGlobal.getInstance().getRootView(name).draw(frame);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
