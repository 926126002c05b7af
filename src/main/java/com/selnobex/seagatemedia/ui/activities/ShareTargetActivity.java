/*
 * Receives content shared from other apps, stores each share intent in IncomingShareManager under
 * a per-instance id, and hosts ShareTargetFragment, which gets the same id in its arguments. The
 * id comes from the launching intent's extra if present, else from saved state, else it is
 * generated. When a share arrives while the source is disconnected, notifications are disabled and
 * the user is sent to the Splash screen.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.IncomingShareManager;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.fragments.ShareTargetFragment;
import com.selnobex.ui.activities.Splash;

import java.util.UUID;

/**
 * Receives files shared from other apps and hosts the share target fragment.
 */
public class ShareTargetActivity extends BaseActivity {

	private ShareTargetFragment shareTargetFragment;

	/**
	 * Zero means unset. A nonzero value is the key under which this instance's share intent is
	 * stored and later removed when the user goes back.
	 */
	@RuntimeMarker private long shareActivityID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.addActivity(this);

		setContentView(R.layout.fragment_container_share_target_layout);

		setTitle(R.string.share_as_target_activity_name);

		shareActivityID = 0;
		long fromIntentID =  getShareActivityID(getIntent());
		// Saved state is restored only when the intent has no id, so an id from the intent always
		// wins.
		if(fromIntentID == 0 && savedInstanceState != null)
			BundleUtils.restoreAnnotatedFields(this, savedInstanceState);

		if(shareActivityID == 0 && fromIntentID == 0)
		{
			// A new id is built from the current time plus a random UUID hash.
			shareActivityID = System.currentTimeMillis() + UUID.randomUUID().hashCode();
		}else if(fromIntentID != 0){
			shareActivityID = fromIntentID;
		}

		checkForIncomingShareIntent(getIntent(), false);

		// The fragment is built only on first creation. After a recreation the field stays null,
		// so checkForIncomingShareIntent skips the refresh.
		if(savedInstanceState == null) {
			shareTargetFragment = new ShareTargetFragment();
			Bundle bundle = new Bundle();
			bundle.putLong(getResources().getString(R.string.activity_share_target_id), shareActivityID);
			shareTargetFragment.setArguments(bundle);
			setContentFragment(shareTargetFragment);
		}
	}

	private long getShareActivityID(Intent intent) {
		String activityIDString = getString(R.string.activity_share_target_id);
		// Returns 0 when the intent, its extras or the id key is missing.
		boolean isSharedActivityWithIncomingShare = (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(activityIDString));

		return isSharedActivityWithIncomingShare ? intent.getExtras().getLong(activityIDString) : 0;
	}

	public void setContentFragment(ShareTargetFragment fragment)
	{
		if(fragment != null)
		{
			FragmentManager mFragmentManager = getSupportFragmentManager();
			FragmentTransaction mFragmentTransaction = mFragmentManager
					.beginTransaction();
			mFragmentTransaction.replace(R.id.fragmentContainer, fragment);
			mFragmentTransaction.commit();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		setTitle(R.string.share_as_target_activity_name);

		PermissionManager manager = ServiceLocator.get(PermissionManager.class);

		// The storage permission is requested on every resume while it is not granted.
		if (!PermissionManager.isStorageGranted())
		{
			manager.requestPermissions(this, PermissionGroup.getStorageOnly(),
					getCurrentFocus());
		}
	}

	@Override
	public void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		long fromIntentID = getShareActivityID(intent);
		// An id from the new intent is adopted only if this instance has none yet.
		if(fromIntentID != 0 && shareActivityID == 0)
		{
			shareActivityID = fromIntentID;
		}

		checkForIncomingShareIntent(intent, true);
	}

	private void checkForIncomingShareIntent(Intent intent, boolean isSharedActivity)
	{
		// Intents relaunched from recents are skipped, so reopening the app does not store the old
		// share again.
		if (intent != null &&  intent.getAction() != null &&
				(intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
		{
			if(intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE))
			{
				// The intent is stored before the connection check, so it is kept whether or not
				// the source is connected.
				ServiceLocator.get(IncomingShareManager.class).storeIntent(shareActivityID, intent);

				boolean isDeviceConnected = ServiceLocator.get(BusinessManager.class).
						sourceHelper.isConnected();
				if (isDeviceConnected)
				{
					// trigger changed status
					(ServiceLocator.get(IncomingShareManager.class)).updateEmptyState();
					// Only the onNewIntent path refreshes the fragment; in onCreate the fragment
					// does not exist yet.
					if(isSharedActivity) {
						if(shareTargetFragment!=null)
							shareTargetFragment.refreshContent();
					}

				} else {
					// Not connected: go back to the start screen.
					ServiceLocator.get(BusinessManager.class).notificationCenter.setEnabled(false);
					Toast.makeText(this, getString(R.string.incoming_share_notification_fresh_start_disconnected),
							Toast.LENGTH_LONG).show();
					startMainActivity();

				}

			}

		}
	}

	/**
	 * Opens Splash with a fade transition and finishes this activity.
	 */
	public void startMainActivity()
	{
		Intent intent = new Intent(this, Splash.class);
		startActivity(intent);

		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ServiceLocator.get(IncomingShareManager.class).removeIntent(shareActivityID);
		ServiceLocator.get(IncomingShareManager.class).updateEmptyState();
	}
}
