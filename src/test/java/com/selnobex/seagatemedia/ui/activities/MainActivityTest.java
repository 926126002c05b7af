package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.PhoneScreens;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.uicommon.args.ApMode;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.dialogs.SortByDialog;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The left drawer's menu picks the section the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void choosingThePhoneEntryShowsThePhoneContent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle tags = new Bundle();
        tags.putInt(main.getString(R.string.param_template_connection_status), NetworkStatus.OFF.ordinal());
        BaseActivity.setUiTemplateTags(tags);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        String phone = main.getString(R.string.menufrag_on, Build.MODEL);
        int phoneRow = -1;
        int videosRow = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView label = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuName);
            if (label != null && phone.contentEquals(label.getText())) {
                phoneRow = i;
            } else if (label != null && main.getString(R.string.menufrag_videos).contentEquals(label.getText())) {
                videosRow = i;
            }
        }
        assertTrue("the phone entry is listed", phoneRow >= 0);
        assertFalse("without a drive the videos entry is disabled", menu.getAdapter().isEnabled(videosRow));

        main.openMenuDrawerAndClickItem(null);
        shadowOf(menu).performItemClick(phoneRow);
        main.getSupportFragmentManager().executePendingTransactions();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof LocalContentFragment);
        assertFalse(main.isDrawerOpen(GravityCompat.START));
    }

    /** The category counts the drive reports reach the drawer's rows through the template. */
    @Test
    public void drawerShowsTheCategoryCounts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        business.appState.setCategoryCounts(new ApMode(7, 1, 2, 3, 4, 5));
        business.uiStateController.refresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        String videosCount = null;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            android.view.View row = menu.getAdapter().getView(i, null, menu);
            TextView label = (TextView) row.findViewById(R.id.menuName);
            if (label != null && main.getString(R.string.menufrag_videos).contentEquals(label.getText())) {
                videosCount = ((TextView) row.findViewById(R.id.itemsCount)).getText().toString();
            }
        }
        assertEquals("7", videosCount);
    }

    /** A status without actions (a scan) arriving while the main screen is stopped empties the connection screen without a crash. */
    @Test
    public void aStatusArrivingWhileStoppedDoesNotCrash() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle tags = new Bundle();
        tags.putInt(controller.get().getString(R.string.param_template_connection_status), NetworkStatus.OFF.ordinal());
        BaseActivity.setUiTemplateTags(tags);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().saveInstanceState(new Bundle());
        tags.putInt(controller.get().getString(R.string.param_template_connection_status), NetworkStatus.NETWORK_SCANNING_IN_PROGRESS.ordinal());
        BaseActivity.setUiTemplateTags(tags);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drive's partition rows in the drawer show its free and total space under a label that says so. */
    @Test
    public void drawerPartitionRowsShowFreeAndTotalSpace() throws Exception {
        DriveScreens drive = SectionSpinnerTest.library(folder.getRoot());
        try {
            ListView menu = (ListView) drive.main().findViewById(R.id.menuListView);
            String rows = "";
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                rows += texts(menu.getAdapter().getView(i, null, menu)).trim() + "|";
            }
            assertTrue(rows, rows.matches(".*\\|Partition Docs +[0-9.]+ [KMGT]?B free of [0-9.]+ [KMGT]?B\\|.*"));
        } finally {
            drive.close();
        }
    }

    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The main screen on the phone's storage (with a folder Abroad/Rome), chosen in the drawer. */
    static ActivityController<MainActivity> phoneContent() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, "Abroad/Rome").mkdirs();
        Files.write(new File(storage, "Abroad/Rome/sea.jpg").toPath(), new byte[10]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView label = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.menuName);
            if (label != null && main.getString(R.string.menufrag_on, Build.MODEL).contentEquals(label.getText())) {
                shadowOf(menu).performItemClick(i);
            }
        }
        idleUntil(() -> row(main, "Abroad") != null);
        return controller;
    }

    static View row(MainActivity main, String name) {
        RecyclerView list = ((DataFragment) main.getTopFragment()).getDataView().getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(' ').append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** The action bar's menu as the main screen made it. */
    static Menu menu(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** A phone folder's menu offers what the list allows, and each item acts. */
    @Test
    public void phoneListMenuItemsAct() throws Exception {
        MainActivity main = phoneContent().get();
        DataFragment list = (DataFragment) main.getTopFragment();
        Menu menu = menu(main);
        assertFalse("the drive's search and new folder are not offered on the phone",
                menu.findItem(R.id.action_search).isVisible() || menu.findItem(R.id.action_new_folder).isVisible());
        ViewMode before = list.getCurrentDisplayType();
        menu.performIdentifierAction(before == ViewMode.LIST ? R.id.action_view_grid : R.id.action_view_list, 0);
        assertTrue(before != list.getCurrentDisplayType());
        assertTrue(menu(main).findItem(before == ViewMode.LIST ? R.id.action_view_list : R.id.action_view_grid).isVisible());

        menu(main).performIdentifierAction(R.id.action_sort, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(SortByDialog.TAG) != null);

        menu(main).performIdentifierAction(R.id.action_select_item, 0);
        assertTrue(list.isActionModeDisplayed());
        list.dismissActionModeOnNavigationEvent();

        menu(main).performIdentifierAction(R.id.action_settings, 0);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("the settings list whose rows are set up", null, settings.getAction());

        menu(main).performIdentifierAction(R.id.action_help, 0);
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null
                && shadowOf(main).peekNextStartedActivity().getComponent().getClassName().equals(WebBrowserActivity.class.getName()));
        // The help screen, and over it the help page of the phone's content.
        assertEquals(WebBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A phone file that is no media (an archive) opens in the phone's app for its type. */
    @Test
    public void aPhoneArchiveOpensInTheAppForItsType() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneScreens.phoneFile("Inbox/notes.zip", 10);
        MainActivity main = PhoneScreens.openPhoneFolder("Inbox");
        ComponentName unzipper = new ComponentName("org.unzipper", "org.unzipper.Open");
        IntentFilter zips = new IntentFilter(Intent.ACTION_VIEW);
        zips.addCategory(Intent.CATEGORY_DEFAULT);
        zips.addDataType("application/zip");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(unzipper);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(unzipper, zips);

        PhoneScreens.tap("notes");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("no app was started", opened);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/zip", opened.getType());
        assertEquals("notes.zip", opened.getData().getLastPathSegment());
    }

    /** Taps the drawer's row (a section or a partition) that shows the text. */
    static void tapDrawerRow(MainActivity main, String text) {
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            rows.append('|').append(texts(menu.getAdapter().getView(i, null, menu)).trim());
            if (texts(menu.getAdapter().getView(i, null, menu)).trim().startsWith(text)) {
                shadowOf(menu).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + text + " in " + rows);
    }

    /** The action bar's spinner of the section's views. */
    static android.widget.Spinner spinner(View view) {
        if (view instanceof android.widget.Spinner) {
            return (android.widget.Spinner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.Spinner found = spinner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
