/*
 * Hosts StatusInfoFragment under the app bar with an up button that closes the screen, and
 * registers itself with ActivityStack for its lifetime.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.fragments.StatusInfoFragment;

/**
 * Show status request data
 */
public class InfoActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
        ActivityStack.addActivity(this);
    setTitle(getText(R.string.action_info));
    setContentView(R.layout.activity_info);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Only a fresh start adds the fragment and reports UI_INFO_SCREEN_DISPLAYED. After recreation
    // the fragment manager restores the fragment, so neither step is repeated.
    if (state == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.statusContainer, new StatusInfoFragment())
          .commit();
      dispatchUiEvent(BusEvents.UiEvent.UI_INFO_SCREEN_DISPLAYED, null);
    }
  }

  @Override public void onDestroy(){
    ActivityStack.removeActivity(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
