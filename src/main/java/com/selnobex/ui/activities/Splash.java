/*
 * Shows a splash screen that counts app starts and, after 200 ms in the foreground, opens either
 * the main screen or the policies screen. Preferences are read once in onCreate. The launch task
 * is posted in onResume and removed in onPause, so leaving early cancels navigation and returning
 * reposts it.
 */
package com.selnobex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.ui.activities.PoliciesAndPrivacyActivity;

public class Splash extends Activity {
    private Handler handler = new Handler();
    private Runnable launchTask;

    private boolean restartApp = false;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        AppPreferences preferences = ServiceLocator.get(AppPreferences.class);
        final int appStartNumber = preferences.getAppStartNumberCount();
        final boolean isPrivacyAccepted = preferences.isPrivacyAccepted();
        final boolean usageData = preferences.isUsageData();
        // The counter grows only while below 2, so it settles at 2.
        if (appStartNumber < 2) {
            preferences.incrementAppStartNumberCount();
        }

        launchTask = new Runnable() {
            @Override
            public void run() {
                Intent launch;
                // Both privacy acceptance and usage data must be true, and otherwise the policies
                // screen opens.
                if (isPrivacyAccepted && usageData) {
                    launch = new Intent(Splash.this, MainActivity.class);
                } else {
                    launch = new Intent(Splash.this, PoliciesAndPrivacyActivity.class);

                }
                launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle restartBundle = getIntent().getExtras();
                if (restartBundle != null) {
                    // Without extras, or when the key is absent, restartApp stays false and is
                    // forwarded as false.
                    restartApp = restartBundle.getBoolean("restartApp");
                }
                launch.putExtra("restartApp", restartApp);
                startActivity(launch);
                // finish closes the splash so Back from the next screen does not return here.
                finish();
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(launchTask, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(launchTask);
    }
}
