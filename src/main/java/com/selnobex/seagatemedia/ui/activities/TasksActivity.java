/*
 * Lists transfer tasks by type in a ViewPager and keeps an action-bar list spinner, the pager page
 * and the options menu in step. The opening tab can come from the intent extra
 * "task_activity_tab", converted with TransferType.fromCode, so type codes double as page and
 * spinner positions. Fragments report through onListChangeListener whether their list changed, and
 * that flag decides whether "cancel all" is shown. Choosing "cancel all" wraps a CANCEL_ALL
 * command and dispatches it through EventDispatcher. Picking a spinner entry moves the pager, and
 * swiping the pager selects the matching spinner entry.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SpinnerAdapter;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.transfer.OperationType;
import com.selnobex.seagatemedia.businesscommon.transfer.TransferCommand;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.adapters.TasksPagerAdapter;
import com.selnobex.seagatemedia.ui.adapters.TwoLineSpinnerAdapter;
import com.selnobex.seagatemedia.ui.fragments.TasksFragment;
import android.support.v4.view.ViewPager;
import com.selnobex.seagatemedia.uicommon.display.TransferType;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class TasksActivity extends BaseActivity implements TasksFragment.ListChangeListener {

	private ViewPager viewPager;
	/**
	 * Type of the visible page, or null until an intent extra or a spinner selection sets it.
	 */
	private TransferType currentFragmentType = null;
	/**
	 * Static, so the value is shared by every instance and outlives the activity; when true,
	 * "cancel all" is hidden.
	 */
	private static boolean listChange = false;
	/**
	 * Captured in onPrepareOptionsMenu; it stays null until the menu has been prepared once.
	 */
	private MenuItem cancelAllButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.addActivity(this);

		setContentView(R.layout.activity_tasks);

		final Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("task_activity_tab")) {
			currentFragmentType = TransferType.fromCode(extras.getInt("task_activity_tab"));
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The page margin is given in pixels.
		viewPager.setPageMargin(15);
		viewPager.setPageMarginDrawable(R.drawable.grey_background_pattern);
		viewPager.setAdapter(new TasksPagerAdapter(getSupportFragmentManager(), this));
		viewPager.setOnPageChangeListener(new PageChangeListener());

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		final String[] navigationValues;
		// With multiple tabs the spinner offers four entries; otherwise it offers only "download".
		if (isMultipleTabsAvailable()) {
			navigationValues = new String[] { getString(R.string.download), getString(R.string.upload),
					getString(R.string.file_operations), getString(R.string.autoupload_settings) };
		} else {
			navigationValues = new String[] { getString(R.string.download) };
		}

		final ActionBar.OnNavigationListener listener = new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Rejects positions beyond the pager's pages; for example, with a count of 1,
				// position 2 returns false and changes nothing.
				boolean isValid = itemPosition < viewPager.getAdapter().getCount();
				if (isValid) {
					// Position is used directly as a type code, which relies on codes matching
					// page order.
					currentFragmentType = TransferType.fromCode(itemPosition);
					viewPager.setCurrentItem(itemPosition);
					viewPager.getAdapter().notifyDataSetChanged();
					// Rebuilds the menu so onPrepareOptionsMenu applies the rules for the new
					// type.
					invalidateOptionsMenu();
					Answers.getInstance().logCustom((new CustomEvent("User Interaction")
							.putCustomAttribute("Operations Screen", currentFragmentType.name())));
				}
				return isValid;
			}
		};

		final SpinnerAdapter spinnerAdapter = new TwoLineSpinnerAdapter(getBaseContext(), getString(R.string.tasks),
				navigationValues);
		getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the menu on return, since listChange may have changed while the activity was
		// in the background.
		invalidateOptionsMenu();
	}

	/**
	 * Static so that it can be called without an instance; it reads the BusinessManager's app
	 * state.
	 */
	public static boolean isMultipleTabsAvailable() {
		BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
		// Besides newer firmware, the drive's API list (getAPIVersions) tells whether it uploads or
		// moves files.
		return FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
				|| businessManager.appState.hasServiceNamed("upload")
				|| businessManager.appState.hasServiceNamed("fileOperation");
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The tab is applied here, after onCreate has set the adapter, and only when its code is
		// within the page count.
		if (currentFragmentType != null) {
			int tab = currentFragmentType.getCode();
			if (tab < viewPager.getAdapter().getCount()) {
				viewPager.setCurrentItem(tab);
			}
		}
	}

	@Override
	public void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onListChangeListener(boolean _listChange, TransferType tag) {
		// For AUTO_UPLOAD the button is hidden only if it exists; if it does not, the report falls
		// through to the checks below.
		if (tag == TransferType.AUTO_UPLOAD && cancelAllButton != null) {
			cancelAllButton.setVisible(false);
		} else if (tag == currentFragmentType) {
			// A report for the visible type updates the flag, then either toggles the captured
			// button directly or, if there is none yet, rebuilds the menu.
			listChange = _listChange;
			if (cancelAllButton != null) {
				cancelAllButton.setVisible(!listChange);
			} else {
				invalidateOptionsMenu();
			}
		} else {
			// A report from a type that is not shown sets the flag, so "cancel all" is hidden at
			// the next menu preparation.
			listChange = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.operations_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The auto-upload page shows setup instead of "cancel all"; every other page hides setup
		// and shows "cancel all" only while listChange is false.
		if (currentFragmentType == TransferType.AUTO_UPLOAD) {
			menu.findItem(R.id.action_cancel_all).setVisible(false);
			menu.findItem(R.id.auto_upload_setup).setVisible(true);
		} else {
			menu.findItem(R.id.auto_upload_setup).setVisible(false);
			menu.findItem(R.id.action_cancel_all).setVisible(!listChange);
		}
		// Stored so that onListChangeListener can change visibility without rebuilding the menu.
		cancelAllButton = menu.findItem(R.id.action_cancel_all);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			this.finish();
			return true;
		} else if (itemId == R.id.action_cancel_all) {
			sendEvent(OperationType.CANCEL_ALL);
			return true;
		} else if (itemId == R.id.auto_upload_setup) {
			SettingsActivity.showAutoUploadSetup(this);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Wraps the operation in a CMD-kind TransferCommand, stores it under the kind's string as the
	 * key, and dispatches it with event id 93.
	 */
	private void sendEvent(OperationType command) {
		Bundle data = new Bundle();
		TransferCommand tc = new TransferCommand(TransferCommand.CommandKind.CMD);
		tc.setCommand(command);
		data.putSerializable(tc.getKind().toString(), tc);
		ServiceLocator.get(EventDispatcher.class).dispatchWithData(93, data);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Do nothing
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Do nothing
		}

		@Override
		public void onPageSelected(int index) {
			// Keeps the spinner in step with swipes and refreshes the menu for the newly shown
			// page.
			getSupportActionBar().setSelectedNavigationItem(index);
			invalidateOptionsMenu();
		}
	}

}
