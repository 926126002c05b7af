package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.uicommon.display.MainSection;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import com.selnobex.seagatemedia.document.events.DocumentRequest;

/** S2: the left drawer's menu and the bus command that opens it pick the section shown. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle tags = new Bundle();
        tags.putInt(main.getString(R.string.param_template_connection_status), NetworkStatus.OFF.ordinal());
        BaseActivity.setUiTemplateTags(tags);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private Fragment content(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    @Test
    public void choosingThePhoneEntryShowsThePhoneContent() {
        MainActivity main = startMain();
        ListView menu = (ListView) main.findViewById(R.id.menuListView);
        String phone = main.getString(R.string.menufrag_on, Build.MODEL);
        int position = -1;
        int videos = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            android.view.View row = menu.getAdapter().getView(i, null, menu);
            android.widget.TextView label = (android.widget.TextView) row.findViewById(R.id.menuName);
            if (label != null && phone.contentEquals(label.getText())) {
                position = i;
            }
            if (label != null && main.getString(R.string.menufrag_videos).contentEquals(label.getText())) {
                videos = i;
            }
        }
        assertTrue("the phone entry is listed", position >= 0);
        assertFalse("without a drive the videos entry is disabled", menu.getAdapter().isEnabled(videos));

        main.openMenuDrawerAndClickItem(null);
        ShadowLooper.idleMainLooper();
        shadowOf(menu).performItemClick(position);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertTrue(content(main) instanceof LocalContentFragment);
        assertFalse(main.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void openLeftDrawerCommandPicksTheRequestedSection() {
        MainActivity main = startMain();
        Bundle extras = new Bundle();
        extras.putInt(main.getString(R.string.param_template_automatic_menu), MainSection.LOCAL_CONTENT.ordinal());
        EventBus.getDefault().post(new DocumentRequest(BusEvents.UiCommand.CMD_OPEN_LEFT_DRAWER, extras));
        ShadowLooper.idleMainLooper();
        assertTrue(main.isDrawerOpen(GravityCompat.START));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(content(main) instanceof LocalContentFragment);
    }
}
