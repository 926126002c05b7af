/*
 * Shows the advanced info screen. On creation it registers itself with ActivityStack, sets its
 * title and layout, and enables the Up arrow. Only on a fresh start does it insert
 * AdvancedInfoFragment and report the display as a UI event. onDestroy unregisters it, and Up
 * closes it.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.fragments.AdvancedInfoFragment;

/**
 * Implements the view for Advanced Info Activity.
 */
public class AdvancedInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        setTitle(getText(R.string.info_advanced_info_button));
        setContentView(R.layout.activity_advanced_info);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A non-null bundle means the system is recreating the activity and restores the fragment
        // itself, so adding it again would stack a second copy and resend the event.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.statusContainer, new AdvancedInfoFragment())
                .commit();
            dispatchUiEvent(BusEvents.UiEvent.UI_ADVANCED_INFO_ACTIVITY_DISPLAYED, null);
        }
    }

    @Override
    public void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            finish();
            return true;
        }
    }

}
