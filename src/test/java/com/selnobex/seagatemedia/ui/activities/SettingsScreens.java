package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Taps through the settings list in tests: a section of the list, an entry of a section. */
public final class SettingsScreens {
    private SettingsScreens() {
    }

    /** The main screen's options menu: Settings, then the section titled titleRes; the screen it opens. */
    public static PreferenceScreen fromMenu(MainActivity main, int titleRes) {
        ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return section(list, titleRes);
    }

    /** Taps the settings list's section titled titleRes and returns the screen it opens. */
    public static PreferenceScreen section(SettingsActivity settings, int titleRes) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.preference.PreferenceActivity.Header) list.getAdapter().getItem(i)).getTitle(settings.getResources())
                    .toString().equals(settings.getString(titleRes))) {
                while (shadowOf(settings).getNextStartedActivity() != null) {
                    // screens started before this tap are not the section's
                }
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // One pane opens the section as a screen of its own; two panes show it beside the list.
                Intent intent = shadowOf(settings).getNextStartedActivity();
                SettingsActivity opened = intent == null ? settings
                        : Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
                idle(200);
                for (android.app.Fragment f : opened.getFragmentManager().getFragments()) {
                    if (f instanceof PreferenceFragment) {
                        return ((PreferenceFragment) f).getPreferenceScreen();
                    }
                }
            }
        }
        assertNotNull(settings.getString(titleRes), null);
        return null;
    }

    /** Taps the entry with key keyRes on a settings screen. */
    public static void click(PreferenceScreen screen, int keyRes) {
        Preference entry = screen.findPreference(RuntimeEnvironment.getApplication().getString(keyRes));
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == entry) {
                screen.onItemClick(null, null, i, 0);
                return;
            }
        }
        assertNotNull(RuntimeEnvironment.getApplication().getString(keyRes), null);
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
