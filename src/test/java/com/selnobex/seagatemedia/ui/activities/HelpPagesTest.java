package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import nas.InternetStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * From the settings list, the help menu lists the topics, each topic opens its page, and the licences open theirs;
 * online, the help menu hands a browser the address of its topic's page on the help site.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void eachHelpTopicAndTheLicencesOpenAPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Settings opens over the main screen.
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        // Offline (the help site is not reachable), the help list opens, then the settings' own topic.
        Intent intent = next(HelpActivity.class);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        close(open(next(WebBrowserActivity.class), HelpTopic.CUSTOMIZE_STORAGE));

        ListView topics = (ListView) help.findViewById(R.id.helpListView);
        for (int i = 0; i < topics.getAdapter().getCount(); i++) {
            topics.performItemClick(null, i, i);
            close(open(next(WebBrowserActivity.class), HelpTopic.values()[i]));
        }

        PreferenceScreen about = SettingsScreens.section(settings, R.string.about_settings);
        SettingsScreens.click(about, R.string.pref_key_open_source_licenses);
        WebBrowserActivity licences = Robolectric.buildActivity(WebBrowserActivity.class, next(WebBrowserActivity.class)).setup().get();
        String url = shadowOf(web(licences)).getLastLoadedUrl();
        try (InputStream page = settings.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Gson"));
        }
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void onlineTheHelpMenuOpensItsTopicsPageOnTheHelpSite() throws Exception {
        InternetStandIn internet = InternetStandIn.start();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
            URL page = new URL(next(Intent.ACTION_VIEW).getDataString());
            assertEquals("https", page.getProtocol());
            assertTrue(page.getHost(), page.getHost().endsWith("example.com"));
            assertTrue(page.getPath(), page.getPath().endsWith("/en/" + settings.getString(HelpTopic.CUSTOMIZE_STORAGE.getFileRes())));
        } finally {
            internet.stop();
        }
    }

    /** The page a topic opens is that topic's file, and it is there. */
    private static ActivityController<WebBrowserActivity> open(Intent intent, HelpTopic topic) {
        ActivityController<WebBrowserActivity> controller = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup();
        WebBrowserActivity page = controller.get();
        String url = shadowOf(web(page)).getLastLoadedUrl();
        File file = new File(Uri.parse(url).getPath());
        assertEquals(page.getString(topic.getFileRes()), file.getName());
        assertTrue(url, file.length() > 0);
        return controller;
    }

    private static WebView web(Activity page) {
        return (WebView) ((ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(0);
    }

    private static void close(ActivityController<WebBrowserActivity> page) {
        page.pause().stop().destroy();
    }

    private static Intent next(Class<?> type) throws InterruptedException {
        return next(type.getName());
    }

    /** The next activity started (named by its class, or by its action when it has none), waiting for the background work (internet check, help extraction) behind it. */
    private static Intent next(String type) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && type.equals(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName())) {
                return intent;
            }
            Thread.sleep(20);
        }
        assertNotNull(type, null);
        return null;
    }
}
