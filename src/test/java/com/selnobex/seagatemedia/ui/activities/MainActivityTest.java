package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.uicommon.args.ApMode;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S2: the left drawer's menu picks the section the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
        business.mediaState.setCategoryCounts(new ApMode(7, 1, 2, 3, 4, 5));
        business.playlistController.refresh();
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
}
