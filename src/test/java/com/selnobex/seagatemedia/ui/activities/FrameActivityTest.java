package com.selnobex.seagatemedia.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.fragments.SettingsPowerFragment;
import com.selnobex.seagatemedia.ui.fragments.StatusInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** T3 and T5: the power and sharing settings and the status info screens open. */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    @Test
    public void powerSettingsOpenInTheFrameAsTheSettingsRouteIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra("intent_extra_frame_content", SettingsPowerFragment.class.getSimpleName());
        FrameActivity activity = Robolectric.buildActivity(FrameActivity.class, intent).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof SettingsPowerFragment);
        assertNotNull(activity.findViewById(R.id.eco_mode_on_off_button));
    }

    @Test
    public void statusInfoShowsTheConnectedClientsSection() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.statusContainer) instanceof StatusInfoFragment);
        assertNotNull(activity.findViewById(R.id.clients_holder));
    }
}
