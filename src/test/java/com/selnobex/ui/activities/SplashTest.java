package com.selnobex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.PoliciesAndPrivacyActivity;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: SMApplication from the manifest, the launcher Splash, the policies and usage-data
 * screens on a first run, the main screen on a later one.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Intent launchSplash() {
        Robolectric.buildActivity(Splash.class).setup();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartAsksForPoliciesAndUsageDataThenOpensMain() {
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        assertFalse(prefs.isPrivacyAccepted());

        Intent next = launchSplash();
        assertEquals(PoliciesAndPrivacyActivity.class.getName(), next.getComponent().getClassName());

        PoliciesAndPrivacyActivity policies =
                Robolectric.buildActivity(PoliciesAndPrivacyActivity.class, next).setup().get();
        View agree = policies.findViewById(R.id.agree_policies);
        agree.performClick();
        assertFalse("agreeing needs all three policies", prefs.isPrivacyAccepted());

        ((SwitchCompat) policies.findViewById(R.id.toggle_terms_and_condition)).setChecked(true);
        ((SwitchCompat) policies.findViewById(R.id.toggle_end_user_license_agreement)).setChecked(true);
        ((SwitchCompat) policies.findViewById(R.id.toggle_privacy_statement)).setChecked(true);
        agree.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.isPrivacyAccepted());

        policies.findViewById(R.id.continue_usage_data).performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(prefs.isUsageData());
    }

    @Test
    public void laterStartGoesStraightToMain() {
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        prefs.markPrivacyAccepted();
        prefs.markUsageData();

        Intent next = launchSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }
}
