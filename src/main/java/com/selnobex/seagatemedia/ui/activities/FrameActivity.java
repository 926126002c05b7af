package com.selnobex.seagatemedia.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.fragments.SettingsPowerFragment;

/**
 * Shows one fragment full screen; the intent extra "intent_extra_frame_content" names it by its
 * simple class name (SettingsPowerFragment, opened from the settings).
 */
public class FrameActivity extends BaseActivity {

    public static final String INTENT_EXTRA_FRAME_CONTENT = "intent_extra_frame_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String content = getIntent().getStringExtra(INTENT_EXTRA_FRAME_CONTENT);
        if (savedInstanceState == null && SettingsPowerFragment.class.getSimpleName().equals(content)) {
            setTitle(R.string.settings_power_title);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_content, new SettingsPowerFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
