package com.selnobex.seagatemedia.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** UI events reach the controller over the bus; its template and commands reach the screens. */
@RunWith(RobolectricTestRunner.class)
public class UiStateControllerTest {

    @Test
    public void settingsButtonEventOpensTheSettingsScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.dispatchUiEvent(BusEvents.UiEvent.UI_SETTINGS_BTN_CLICKED, null);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void networkStatusReachesTheScreensAsTemplate() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiStateController<?> controller = ServiceLocator.<BusinessManager>get(BusinessManager.class).uiStateController;
        controller.updateNetworkStatus(NetworkStatus.CONNECTED_TO_MEDIA_SERVER);
        ShadowLooper.idleMainLooper();

        assertEquals(NetworkStatus.CONNECTED_TO_MEDIA_SERVER.ordinal(),
                BaseActivity.getUiTemplateTags().getInt(main.getString(R.string.param_template_connection_status)));
    }
}
