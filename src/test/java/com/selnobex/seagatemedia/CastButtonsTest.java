package com.selnobex.seagatemedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app as its users run it: a list's and a slideshow's action bars offer the cast chooser with both stand-in receivers. */
@RunWith(RobolectricTestRunner.class)
public class CastButtonsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listAndSlideshowBarsOfferTheCastChooserWithBothReceivers() throws Exception {
        new File(folder.getRoot(), "Pictures/Coast").mkdirs();
        Files.write(new File(folder.getRoot(), "Pictures/Coast/sun.jpg").toPath(), new byte[50]);
        Files.write(new File(folder.getRoot(), "Pictures/Coast/sea.jpg").toPath(), new byte[60]);
        DriveScreens drive = DriveScreens.connect(folder.getRoot());
        try {
            MainActivity main = drive.main();
            ListView drawer = (ListView) main.findViewById(R.id.menuListView);
            main.openMenuDrawerAndClickItem(null);
            shadowOf(drawer).performItemClick(row(drawer, main.getString(R.string.menufrag_photos)));
            View content = main.findViewById(R.id.fragmentContainer);
            assertTrue("the drive's photos show", DriveScreens.idleUntil(() -> texts(content).contains("sun.jpg"), 60000));

            MenuItem cast = menu(main).findItem(R.id.media_route_menu_item);
            assertTrue("the list's action bar shows the cast button", DriveScreens.idleUntil(cast::isVisible, 60000));
            String receivers = chooser(main, cast);
            assertTrue(receivers, receivers.contains("Stand-in Chromecast") && receivers.contains("Stand-in DLNA TV"));

            // a photo tapped: the slideshow over the drive's photos, with its own cast button
            View photo = find(content, "sun.jpg");
            while (!photo.isClickable()) {
                photo = (View) photo.getParent();
            }
            photo.performClick();
            Intent show = shadowOf(main).getNextStartedActivity();
            assertEquals(SlideShowActivity.class.getName(), show.getComponent().getClassName());
            SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, show).setup().get();
            assertTrue("the slideshow gets the drive's photos",
                    DriveScreens.idleUntil(() -> SlideShowContentLayout.getPlaylist().size() == 2, 60000));
            MenuItem slidesCast = menu(slides).findItem(R.id.media_route_menu_item);
            assertTrue("the slideshow's action bar shows the cast button", DriveScreens.idleUntil(slidesCast::isVisible, 60000));
            receivers = chooser(slides, slidesCast);
            assertTrue(receivers, receivers.contains("Stand-in Chromecast") && receivers.contains("Stand-in DLNA TV"));

        } finally {
            drive.close();
        }
    }

    private static Menu menu(android.app.Activity activity) {
        DriveScreens.idleUntil(() -> false, 100);
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** Taps the cast button and returns what its chooser lists. */
    private static String chooser(android.support.v4.app.FragmentActivity activity, MenuItem cast) {
        ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(cast)).getMediaRouteButton().performClick();
        DriveScreens.idleUntil(() -> false, 100);
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        View shown = chooser.getDialog().getWindow().getDecorView();
        DriveScreens.idleUntil(() -> texts(shown).contains("Stand-in DLNA TV"), 60000);
        String text = texts(shown);
        chooser.dismiss();
        return text;
    }

    private static int row(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), label) != null) {
                return i;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The view that shows the text, or a path that ends in it. */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("(.*/)?" + java.util.regex.Pattern.quote(text))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(' ').append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
