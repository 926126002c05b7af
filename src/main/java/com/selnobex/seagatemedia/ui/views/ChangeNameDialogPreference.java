/*
 * A dialog-backed preference that installs a click listener reporting every click as handled, and
 * holds a connectivity check that can warn the user with an offline toast. The check first asks
 * the network monitor from the service locator for the network type. With no network it toasts at
 * once; otherwise it asks the task scheduler whether the server is reachable and handles the
 * answer in a callback that posts its work to mHandler.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.os.Handler;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.connectivity.TaskScheduler;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

public class ChangeNameDialogPreference extends DialogPreference {

	/**
	 * Bound to the looper of the thread that constructs the preference, so work posted from the
	 * server-check callback runs on that thread rather than on whichever thread delivers the
	 * result.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Returning true reports the click as handled.
	 */
	private OnPreferenceClickListener listener = new OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			return true;
		}
	};

	public ChangeNameDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPreferenceClickListener(listener);
	}

	public ChangeNameDialogPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setOnPreferenceClickListener(listener);
	}

	/**
	 * Returns early with the warning toast when no network is up, so the server check is only made
	 * when some network exists.
	 */
	private void displayDialog() {
		if (ServiceLocator.get(BusinessManager.class).networkMonitor
				.getNetworkType() == NetworkType.None) {
			Toast.makeText(getContext(), R.string.cirrus_running_offline_warning,
					Toast.LENGTH_LONG).show();
			return;
		}

		TaskScheduler.ServerCheckCallback callback = new TaskScheduler.ServerCheckCallback() {

			@Override
			public void onServerChecked(boolean isReachable) {
				if (isReachable)
					mHandler.post(new Runnable() {
						public void run() {
						}
					});
				else
					mHandler.post(new Runnable() {
						public void run() {
							// Reached when a network exists but the server was reported
							// unreachable, which is what the log text records.
							AppLogger.getInstance().log(
									Level.INFO, "NETWORK ON, SERVER OFF");
							Toast.makeText(getContext(),
									R.string.cirrus_running_offline_warning,
									Toast.LENGTH_LONG).show();
						}
					});
			}
		};

		// The answer is delivered through callback, not as a return value.
		TaskScheduler.checkServerReachable(callback, true, false);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

	}
}
