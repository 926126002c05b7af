/*
 * Shows the policies-and-privacy fragment or the usage-data fragment in one container, chosen by
 * whether AppPreferences reports privacy as accepted. On first creation the chosen fragment is
 * added under its tag. After recreation it is looked up by that tag, so a second copy is not
 * added. Phones are locked to portrait, while tablets keep their rotation.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.fragments.PoliciesAndPrivacyFragment;
import com.selnobex.seagatemedia.ui.fragments.UsageDataFragment;

public class PoliciesAndPrivacyActivity extends BaseActivity {

	/**
	 * Only the fragment that matches the preference is set after recreation; the other field stays
	 * null.
	 */
	private PoliciesAndPrivacyFragment privacyFragment;
	private UsageDataFragment usageDataFragment;
	/**
	 * Tags shared by the add calls and by findFragmentByTag, so each pair must stay the same.
	 */
	private String POLICIES_FRAGMENT_TAG = "policies_fragment";
	private String DATA_FRAGMENT_TAG = "data_fragment";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policies);
		if (!MediaUtils2.isTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// New fragments are created only on a fresh start, because after recreation the
		// FragmentManager already holds the added one.
		if (savedInstanceState == null){
			FragmentManager manager = getSupportFragmentManager();		    
		    privacyFragment = new PoliciesAndPrivacyFragment();
		    usageDataFragment = new UsageDataFragment();
			
		    FragmentTransaction trans = manager.beginTransaction();
			if (!ServiceLocator.get(
					AppPreferences.class).isPrivacyAccepted()) {			
				trans.add(R.id.pp_fragment, privacyFragment, POLICIES_FRAGMENT_TAG);
			} else {
				trans.add(R.id.pp_fragment, usageDataFragment, DATA_FRAGMENT_TAG);
			}
			trans.commit();
				
		} else {
			// The lookup uses the preference's value at recreation time to decide which tag to
			// search.
			if (!ServiceLocator.get(
					AppPreferences.class).isPrivacyAccepted()) {
				privacyFragment = (PoliciesAndPrivacyFragment) getSupportFragmentManager().findFragmentByTag(POLICIES_FRAGMENT_TAG);
			} else {
				usageDataFragment = (UsageDataFragment) getSupportFragmentManager().findFragmentByTag(DATA_FRAGMENT_TAG);
			}
		}

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish() runs after the default back handling.
		this.finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removed from ActivityStack once the activity is destroyed.
		ActivityStack.removeActivity(this);
	}
}
