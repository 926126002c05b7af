/*
 * Hosts the app's settings on the platform PreferenceActivity in two ways. Launched with one of
 * the ACTION_* intent actions, it loads a single preference screen into the activity itself.
 * Otherwise it shows a header list whose entries open SettingsFragment panes; headers are built
 * from XML, filtered through SettingsPreferences and drawn by HeaderAdapter. Clicks and value
 * changes from both the activity and the fragment go to SettingsPreferences together with the
 * static sAutoUploadSettings. While resumed, mHandler is registered with the EventDispatcher for
 * device operation results, which handleMessage turns into toasts, a reset dialog or finishing the
 * screen. An optional ShowcaseManager guide is pointed at a header row shortly after creation and
 * is hidden on back press, clicks and destruction.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selnobex.autoupload.permission.AutoUploadSettings;
import com.selnobex.autoupload.service.UploadServiceConnection;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.analytics.DiagnosticInfo;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.request2.SetChannelRequest;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.ShowcaseManager;
import com.selnobex.seagatemedia.ui.ShowcaseType;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.dialogs.ResetDeviceDialog;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.util.LocaleContextWrapper;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.SettingsPreferences;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Lint's NewApi check is suppressed for the whole class; the pre-Honeycomb and fragment paths are
 * chosen at run time by Build.VERSION.SDK_INT checks in onCreate, setTitle, onPreferenceChange,
 * updatePreferenceScreen, onActivityResult, onPostCreate and refreshSettings.
 */
@SuppressLint("NewApi")
public class SettingsActivity extends PreferenceActivity implements Handler.Callback, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	/** Intent action to show the application settings directly. */
	static final String ACTION_APP_SETTINGS = "com.selnobex.seagatemedia.settings.APP_SETTINGS";

	/** Intent action to show the server settings directly. */
	static final String ACTION_SERVER_SETTINGS = "com.selnobex.seagatemedia.settings.SERVER_SETTINGS";

	/**
	 * Intent action that loads only the about screen; onCreate compares each ACTION_* value with
	 * the launch intent's action.
	 */
	static final String ACTION_ABOUT = "com.selnobex.seagatemedia.settings.ABOUT";

	// ACTION for launching Auto Upload Settings Activity
	static final String ACTION_AUTOUPLOAD = "com.selnobex.seagatemedia.settings.AUTO_UPLOAD";

	/**
	 * Argument key that SettingsFragment.setupPreferences reads to choose which preference XML its
	 * pane shows; the value is compared with the EXTRA_SETTINGS_* names.
	 */
	public static final String EXTRA_SETTINGS = "settings";

	/**
	 * Accepted values for EXTRA_SETTINGS. With arguments present, a value matching none of them
	 * (or the auto upload value while sAutoUploadSettings is null) leaves the fragment with no
	 * preferences, because its screen is cleared first.
	 */
	private static final String EXTRA_SETTINGS_APPLICATION = "application";
	private static final String EXTRA_SETTINGS_SERVER = "server";
	private static final String EXTRA_SETTINGS_ABOUT = "about";

	/**
	 * Launch extra read by jumpToDetailsStartup. showAutoUploadSetup sets it to
	 * EXTRA_SETTINGS_AUTOUPLOAD, which is also the fragment's auto upload value for
	 * EXTRA_SETTINGS.
	 */
	public static final String EXTRA_SETTINGS_STARTUP = "settings_startup";
	public static final String EXTRA_SETTINGS_AUTOUPLOAD = "autoupload";

	/**
	 * Title stored by whichever screen last loaded preferences. It is static so SettingsFragment
	 * can write it, and it outlives any one activity instance. setTitle reads it to decide what
	 * the bar shows.
	 */
	public static String sTitleSetByFragment;

	/**
	 * Created during construction on the UI thread, so messages handed to it are processed by
	 * handleMessage on the main looper.
	 */
	private Handler mHandler = new Handler(this);

	/**
	 * Activity-side copy of the filtered headers from onBuildHeaders. HeaderAdapter renders this
	 * list, jumpToDetailsStartup searches it by title and refreshSettings by fragment class name.
	 */
	private List<Header> headers = new ArrayList<Header>();

	private static final String SAVE_KEY_PARENT_HEADER = "com.android.settings.PARENT_HEADER";
	private static final String SAVE_KEY_CURRENT_HEADER = "com.android.settings.CURRENT_HEADER";

	// ID of the last fragment attached to this activity
	private int mLastFragmentId;

	public static final int DIALOG_CHANGE_NAME = 1001;
	public static final int DIALOG_TURN_OFF_PASSWORD = 1002;
	public static final int DIALOG_TURN_ON_PASSWORD = 1003;
	/**
	 * Static list of auto upload preference keys, filled from string resources in onCreate.
	 */
	public static List<String> sAutoUploadPrefs = new ArrayList<String>();

	/** Error message returned when encryption is disabled with an invalid password. */
	public static final String PASSWORD_ERROR_MESSAGE = "Disable satellite encryption failed: Invalid password.";

	/**
	 * Auto upload settings taken from UploadServiceConnection in onCreate. It is static so the
	 * nested SettingsFragment can pass it to SettingsPreferences; the fragment checks it for null
	 * before onStop and before building the auto upload screen.
	 */
	private static AutoUploadSettings sAutoUploadSettings;

	/** Google Analytics Tracker */
	private Tracker mGaTracker;
	/**
	 * Second tracker; onStart sends it a screen view named by DiagnosticInfo rather than the plain
	 * class name.
	 */
	private Tracker mGaRawTracker;

	/**
	 * Dispatcher looked up in onResume, where mHandler is registered for result codes; onPause
	 * unregisters mHandler from all of them.
	 */
	private EventDispatcher messageManager;

	/**
	 * Showcase service set in onCreate. hideShowcase uses it without a null check, and
	 * onBackPressed and onDestroy both call hideShowcase.
	 */
	private ShowcaseManager gsShowcase;

	/**
	 * Showcase type from the launch intent's extra_type extra. When it is null no guide is
	 * scheduled and hideShowcase(true) never dismisses anything.
	 */
	private NotificationType gsType;

	/**
	 * Failed attempts to turn the device password off. onSaveInstanceState writes it to
	 * AppPreferences, and onCreate reads it back only when the activity is recreated with saved
	 * state; a fresh launch starts at zero.
	 */
	private int wrongPasswordTries;

	/**
	 * Example: the first two wrong passwords raise the count to 1 and 2 and show the failure
	 * toast; the third reaches 3, opens ResetDeviceDialog instead and resets the count to 0.
	 */
	private final int MAXwrongPasswordTries = 3;

	/**
	 * The multi-pane extra must be put on the intent before super.onCreate, because
	 * PreferenceActivity reads EXTRA_SHOW_FRAGMENT and builds headers during that call. After it,
	 * the method sets up trackers, the action bar and auto upload settings. It then loads either a
	 * single screen for a known action or, below Honeycomb without an action, the legacy header
	 * XML.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// In multi-pane mode the intent names SettingsFragment as the fragment to show;
		// refreshSettings later looks for the header carrying the same fragment class.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && onIsMultiPane()) {
			getIntent().putExtra(EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName());
		}
		if (savedInstanceState != null) {
			wrongPasswordTries = ServiceLocator.get(AppPreferences.class).getInvalidPasswordCount();
		}

		super.onCreate(savedInstanceState);
		// Registers this instance with ActivityStack; onDestroy removes it again.
		ActivityStack.addActivity(this);

		// Obtain the shared Tracker instance.
		mGaTracker = ServiceLocator.get(TrackerHolder.class).getPrimaryTracker();
		mGaRawTracker = ServiceLocator.get(TrackerHolder.class).getSecondaryTracker();

		setTitle(getString(R.string.settings));
		// Permission state is refreshed here and again on each onResume.
		ServiceLocator.get(PermissionManager.class).refreshPermissions();

		// getActionBar returns null when the theme has no action bar, so Up is only enabled when
		// one exists; onOptionsItemSelected finishes on android.R.id.home.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}

		// Replaced on every creation. The same object is shared with every SettingsFragment and
		// with the SettingsPreferences calls.
		sAutoUploadSettings = ServiceLocator.get(UploadServiceConnection.class).getPreferences();
		sAutoUploadPrefs.add(getString(R.string.pref_key_backup_photos));
		sAutoUploadPrefs.add(getString(R.string.pref_key_backup_videos));
		sAutoUploadPrefs.add(getString(R.string.pref_key_charging));
		sAutoUploadPrefs.add(getString(R.string.pref_key_reupload));
		sAutoUploadPrefs.add(getString(R.string.pref_key_roaming));
		sAutoUploadPrefs.add(getString(R.string.pref_key_category_content));
		sAutoUploadPrefs.add(getString(R.string.pref_key_all_media));

		// Hack to allow for accessing settings screens directly
		String action = getIntent().getAction();
		// Each ACTION_* loads one preference XML straight into the activity and stores its title.
		// onBuildHeaders returns early for any non-null action, so no header list appears. An
		// action matching none of them loads nothing.
		if (action != null) {
			if (action.equals(ACTION_APP_SETTINGS)) {
				addPreferencesFromResource(R.xml.application_settings);
				sTitleSetByFragment = getString(R.string.application_settings);
				// The usage data summary is a format string filled in with the app label.
				Preference usageData = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_usage_data));
				usageData.setSummary(String.format(getResources().getString(R.string.settings_usage_data_summary),
						MediaUtils2.getAppLabel(getApplication())));
				setTitle(sTitleSetByFragment);
			}

			if (action.equals(ACTION_SERVER_SETTINGS)) {
				addPreferencesFromResource(R.xml.server_settings);
				final BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
				// True when either firmware check passes. The Wi-Fi channel section survives only
				// when both firmware checks fail, the SetChannelRequest feature version is at
				// least 2.0 and a device is connected. Example: version 1.5 on a connected device
				// removes the section.
				boolean isSatelliteFW = FirmwareManager.isCumulus() ? true : (FirmwareManager.isSeagateNas() ? true : false);
				boolean isSatelliteWithWifiChannelFeatureVersion = businessManager.appState
						.getFeatureVersion(SetChannelRequest.class) >= 2.0f ? true : false;
				boolean isDeviceConnected = businessManager.appState.isDeviceConnected();

				// Remove the Wi-Fi channel section unless the connected device supports it
				boolean enableWiFiSettings = isSatelliteFW || !isSatelliteWithWifiChannelFeatureVersion || !isDeviceConnected ? false
						: true;
				if (!enableWiFiSettings) {
					Preference pref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_section_wifi_channel));
					getPreferenceScreen().removePreference(pref);
				}

				// The file browser entry is dropped when the source helper reports it unavailable.
				if (!businessManager.sourceHelper.isFileBrowserAvailable()) {
					Preference pref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_file_browser));
					getPreferenceScreen().removePreference(pref);
				}

				sTitleSetByFragment = getString(R.string.server_settings);
				setTitle(sTitleSetByFragment);
			}

			if (action.equals(ACTION_ABOUT)) {
				addPreferencesFromResource(R.xml.about_settings);
				sTitleSetByFragment = getString(R.string.about_settings);
				setTitle(sTitleSetByFragment);
			}

			if (action.equals(ACTION_AUTOUPLOAD)) {
				addPreferencesFromResource(R.xml.autoupload_settings);
				sTitleSetByFragment = getString(R.string.autoupload_settings);
				setTitle(sTitleSetByFragment);
			}
		} else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)) {
			// Below Honeycomb with no action, the legacy header XML becomes a plain preference
			// screen; onPostCreate then wires it up through SettingsPreferences.setupScreen.
			addPreferencesFromResource(R.xml.header_settings_legacy);
		}

		// The extra may be absent, leaving gsType null so no guide is scheduled.
		gsType = (NotificationType) getIntent().getSerializableExtra("extra_type");
		gsShowcase = ServiceLocator.get(ShowcaseManager.class);

		// No detail jump and showcase is available
		if (!jumpToDetailsStartup() && gsType != null) {

			// jumpToDetailsStartup runs first; when it opens the auto upload header, no showcase
			// is scheduled. Otherwise the 500 ms delay gives the list time to lay out, since
			// getChildAt only returns rows that already have views.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// Each case picks the visible child row the guide points at. The child count
					// check skips the guide when fewer rows are on screen than the chosen index
					// needs.
					switch (gsType) {
					case DEVICE_SECURITY:
						if (getListView().getChildCount() > 2) {
							View view = getListView().getChildAt(2);
							if (view != null)
								gsShowcase.show(SettingsActivity.this, ShowcaseType.DEVICE_SECURITY, view);
						}
						break;

					case SETUP_CLOUDS:
						if (getListView().getChildCount() > 4) {
							View view = getListView().getChildAt(4);
							if (view != null)
								gsShowcase.show(SettingsActivity.this, ShowcaseType.SETUP_CLOUDS, view);
						}
						break;

					case SETUP_REMOTE_ACCESS:
						// The remote access row moves with the optional headers above it: 3 by
						// default, 4 when server settings or personal cloud is shown, 5 when cloud
						// storage is shown as well. Example: server settings and cloud storage
						// both shown gives index 5. Cloud storage alone keeps 3.
						int index = 3;
						if (SettingsPreferences.isServerSettingsShown(SettingsActivity.this, sAutoUploadSettings)
								|| SettingsPreferences.isPersonalCloudShown(SettingsActivity.this, sAutoUploadSettings)) {
							if (SettingsPreferences.isCloudStorageShown(SettingsActivity.this, sAutoUploadSettings)) {
								index = 5;
							} else {
								index = 4;
							}
						}
						if (getListView().getChildCount() > index) {
							View view = getListView().getChildAt(index);
							if (view != null)
								gsShowcase.show(SettingsActivity.this, ShowcaseType.SETUP_REMOTE_ACCESS, view);
						}
						break;

					case GETTING_STARTED_AUTO_UPLOAD:
						// The auto upload row is 2, or 3 when server settings or personal cloud is
						// shown. The guide appears only while auto upload is still disabled.
						int position = 2;
						if (SettingsPreferences.isServerSettingsShown(SettingsActivity.this, sAutoUploadSettings)
								|| SettingsPreferences.isPersonalCloudShown(SettingsActivity.this, sAutoUploadSettings)) {
							position = 3;
						}

						if (!sAutoUploadSettings.isAutoUploadEnabled()) {
							if (getListView().getChildCount() > position) {
								View view = getListView().getChildAt(position);
								if (view != null)
									gsShowcase.show(SettingsActivity.this, ShowcaseType.GETTING_STARTED_AUTO_UPLOAD, view);
							}
						}
						break;

					default:
						break;
					}
				}
			}, 500);
		}
	}

	/**
	 * Forces single-pane on screens with a density of 1.0 or lower; above that the platform
	 * decides. onCreate and setTitle both depend on this answer.
	 */
	@Override
	public boolean onIsMultiPane() {

		Resources res = getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		if (metrics.density <= 1.0f) {
			return false;
		} else {
			return super.onIsMultiPane();
		}
	}

	// Opens the auto upload header directly when the startup extra asks for it
	private boolean jumpToDetailsStartup() {
		// The header is found by its displayed title against the autoupload_settings string.
		// initialStart is cleared before the click so the first onResume does not call
		// refreshSettings and switch to another header.
		String detail = getIntent().getStringExtra(EXTRA_SETTINGS_STARTUP);
		if (!TextUtils.isEmpty(detail) && detail.equals(EXTRA_SETTINGS_AUTOUPLOAD)) {
			String titleName = getResources().getString(R.string.autoupload_settings);
			for (int i = 0; i < headers.size(); i++) {
				if (headers.get(i).getTitle(getResources()).toString().equals(titleName)) {
					initialStart = false;
					onHeaderClick(headers.get(i), i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens the settings screen directly on the auto upload section.
	 *
	 */
	public static void showAutoUploadSetup(Context context) {
		// A null context is ignored. No action is set on the intent, so headers are built and
		// jumpToDetailsStartup opens the auto upload one.
		if (context != null) {
			// show autoupload settings
			Intent intent = new Intent(context, SettingsActivity.class);
			intent.putExtra(EXTRA_SETTINGS_STARTUP, EXTRA_SETTINGS_AUTOUPLOAD);
			context.startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// hideShowcase(false) runs after super.onDestroy and only hides the guide; completion of
		// the auto upload guide is not reported here.
		ActivityStack.removeActivity(this);
		super.onDestroy();
		hideShowcase(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back key will dismiss showcase.
		if (!hideShowcase(false)) {
			// Back leaves the screen only when no guide was hidden, so the first press with a
			// visible guide just closes the guide.
			super.onBackPressed();
		}
	}

	/**
	 * Every title change passes through here, including those from onCreate and SettingsFragment,
	 * and the title argument itself is never shown. Multi-pane always shows the generic settings
	 * title. In single pane the generic title is also used while no fragment has attached (on
	 * Honeycomb and above, or when launched without an action) or when sTitleSetByFragment is
	 * null; otherwise the stored title is shown.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && onIsMultiPane()) {
			super.setTitle(getString(R.string.settings));
		} else if ((mLastFragmentId == 0 && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) || (getIntent().getAction() == null)))
				|| sTitleSetByFragment == null) {
			super.setTitle(getString(R.string.settings));
		} else {
			super.setTitle(sTitleSetByFragment);
		}
	}

	/**
	 * From Android N on, the base context is wrapped in the app's chosen locale before any
	 * resource is read. English is used when AppPreferences cannot be obtained, and that case is
	 * only logged.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
			Locale locale = Locale.ENGLISH;

			final AppPreferences persistedSession = ServiceLocator.get(AppPreferences.class);
			if (persistedSession != null) {
				String lang = persistedSession.getLanguageCode();
				if (null != lang) {
					// The first language_code entry means follow the system: only the system
					// locale's language is kept, without its country.
					if (lang.equals(newBase.getResources().getStringArray(R.array.language_code)[0])) {
						locale = new Locale(Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage());
					} else if (lang.equals("cs")) {
						locale = Locale.SIMPLIFIED_CHINESE;
					} else if (lang.equals("ct")) {
						locale = Locale.TRADITIONAL_CHINESE;
					} else if (!lang.isEmpty()) {
						locale = new Locale(lang);
					}
				} else {
					// With no stored code, the default locale's language is used. A Simplified
					// Chinese default keeps its region, and "ct" is mapped as above.
					locale = (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) ? Locale.SIMPLIFIED_CHINESE
							: ((Locale.getDefault().getLanguage().equals("ct")) ? Locale.TRADITIONAL_CHINESE
									: new Locale(Locale.getDefault().getLanguage()));
				}
			} else {
				AppLogger.getInstance().logWithDetail(Level.INFO, SettingsActivity.class.getSimpleName(), "persistedSession is null");
			}
			// Wrapping happens only on the N and above path; older versions attach the base
			// context unchanged.
			newBase = LocaleContextWrapper.wrap(newBase, locale);
		}
		super.attachBaseContext(newBase);
	}

	/**
	 * Hides the showcase guide. When isEnabled is set, the showcase is dismissed and the end of the auto upload guide is
	 * reported. Returns true if a showcase was hidden.
	 *
	 */
	public boolean hideShowcase(boolean isEnabled) {
		if (isEnabled) {
			// dismissForActivity is only asked when a showcase type was given. Dismissing the auto
			// upload guide posts UI_AUTO_UPLOAD_GS_COMPLETED; other types are dismissed silently.
			if (gsType != null && gsShowcase.dismissForActivity(this)) {
				switch (gsType) {
				case GETTING_STARTED_AUTO_UPLOAD:
					dispatchUiEvent(BusEvents.UiEvent.UI_AUTO_UPLOAD_GS_COMPLETED, null);
					break;

				default:
					break;
				}
				return true;
			}
		} else {
			// The false path only hides the guide and reports nothing, whatever its type.
			if (gsShowcase.hideForActivity(this))
				return true;
		}
		return false;
	}

	/**
	 * Wraps the UI event and optional payload in a DocumentRequest and posts it on the default
	 * greenrobot EventBus, where subscribers for DocumentRequest receive it.
	 */
	private static void dispatchUiEvent(BusEvents.UiEvent event, Bundle payload) {
		DocumentRequest request = new DocumentRequest(event, payload);
		de.greenrobot.event.EventBus.getDefault().post(request);
	}

	/**
	 * Both switchToHeader overrides only delegate; refreshSettings uses the Header form.
	 */
	@Override
	public void switchToHeader(Header header) {
		super.switchToHeader(header);
	}

	@Override
	public void switchToHeader(String fragmentName, Bundle args) {
		super.switchToHeader(fragmentName, args);
	}

	/**
	 * Runs during super.onCreate and again whenever refreshSettings invalidates headers. It loads
	 * the header XML, drops sections SettingsPreferences rejects and keeps the result in headers
	 * for HeaderAdapter.
	 */
	@Override
	public void onBuildHeaders(List<Header> target) {
		// A screen opened directly by its action (onCreate) shows only that screen, without headers.
		if (getIntent().getAction() != null) {
			return;
		}
		loadHeadersFromResource(R.xml.headers_settings, target);
		// Rejected headers are collected and removed after the loop, because removing from target
		// while iterating it would throw ConcurrentModificationException.
		List<Header> removedHeaders = new ArrayList<Header>();
		for (Header header : target) {
			// Based on preferences, we may not want to show some sections
			if (SettingsPreferences.shouldRemovePreference(SettingsActivity.this, header.getTitle(getResources()).toString(), sAutoUploadSettings)) {
				removedHeaders.add(header);
			}
			// Use the end-of-life summary for remote access once the cutoff has passed
			if (header.getTitle(getResources()).equals(getResources().getString(R.string.cirrus_remote_access))
					&& SettingsPreferences.isPastCutoffDate()) {
				// HeaderAdapter reads summaryRes through getSummary, so the row shows the
				// end-of-life text.
				header.summaryRes = R.string.remote_access_description_after_tappin_eol;
			}
		}
		if (removedHeaders.size() > 0) {
			target.removeAll(removedHeaders);
		}
		// Refilled from target so the adapter and the title and fragment lookups all see the same
		// filtered list.
		headers.clear();
		headers.addAll(target);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Only the legacy single-screen path is set up here; on Honeycomb and above each
		// SettingsFragment calls setupScreen for its own pane.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			SettingsPreferences.setupScreen(SettingsActivity.this, SettingsActivity.this, SettingsActivity.this, getPreferenceScreen(), sAutoUploadSettings);
		}
	}

	@Override
	public void onHeaderClick(Header header, int position) {
		// The platform handles the header first, then the guide is dismissed and reported. The
		// auto upload header reaches SettingsPreferences.handleClick only when storage permission
		// is granted; without it a not-granted toast is shown instead.
		super.onHeaderClick(header, position);
		hideShowcase(true);
		if (!PermissionManager.isStorageGranted()
				&& header.getTitle(getResources()).toString().equals(getResources().getString(R.string.autoupload_settings))) {
			PermissionManager.showNotGrantedToast(getApplicationContext(), PermissionGroup.STORAGE);
		} else {
			SettingsPreferences.handleClick(SettingsActivity.this, header.getTitle(getResources()).toString(), sAutoUploadSettings);
		}
	}

	// Listener for preferences set up with this activity
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Any preference click ends the guide. A preference without a key returns false, leaving
		// the click to the platform's default handling.
		hideShowcase(true);
		if (preference.getKey() == null) {
			return false;
		}
		return SettingsPreferences.handlePreferenceClick(SettingsActivity.this, preference, sAutoUploadSettings);
	}

	// Listener for preferences set up with this activity
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Finds the screen holding the changed preference: the activity's own below Honeycomb,
		// otherwise the last attached fragment's if it is a PreferenceFragment. With no screen the
		// method returns false, which tells the platform not to store the new value.
		PreferenceScreen preferenceScreen = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			preferenceScreen = getPreferenceScreen();
		} else {
			Fragment fragment = getFragmentManager().findFragmentById(mLastFragmentId);
			if (fragment != null && fragment instanceof PreferenceFragment) {
				PreferenceFragment preferenceFragment = (PreferenceFragment) fragment;
				preferenceScreen = preferenceFragment.getPreferenceScreen();
			}
		}

		return preferenceScreen != null && SettingsPreferences.onPreferenceChanged(SettingsActivity.this, preferenceScreen, preference, newValue, sAutoUploadSettings);
	}

	@Override
	public boolean handleMessage(Message message) {
		String deviceName;
		final BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
		Resources resources = getResources();

		// The device name fills some failure texts; without a current device the unknow_device
		// string is used.
		if (businessManager.appState.getCurrentDevice() != null) {
			deviceName = businessManager.appState.getCurrentDevice().getName();
		} else {
			deviceName = resources.getString(R.string.unknow_device);
		}

		switch (message.what) {
		case 100: // device restart
			displayToastMessage(message, resources.getString(R.string.restart_successful_message), String.format(resources.getString(R.string.restart_unsuccessful_message), deviceName), true);
			break;

		case 101: // device shut down
			displayToastMessage(message, resources.getString(R.string.shut_down_successful_message), String.format(resources.getString(R.string.shut_down_unsuccessful_message), deviceName), true);
			break;

		case 102: // device restore
			displayToastMessage(message, resources.getString(R.string.restore_successful_message), resources.getString(R.string.restore_unsuccessful_message), true);
			break;

		case 103: // device name change
			displayToastMessage(message, resources.getString(R.string.change_name_successful_message), resources.getString(R.string.change_name_unsuccessful_message), true);
			break;

		case 104: // password turned off
			// The current screen is rebuilt before the result is shown.
			updatePreferenceScreen();
			Message parsedMessage = message;
			Bundle data = parsedMessage.getData();
			boolean wrongPassword = false;
			// A failure counts as a wrong password only when the message extra contains
			// PASSWORD_ERROR_MESSAGE; any other result just goes to displayToastMessage.
			wrongPassword = data != null && data.containsKey("message") && !TextUtils.isEmpty(data.getString("message")) && data.getString("message").contains(PASSWORD_ERROR_MESSAGE);
			if (wrongPassword) {

				wrongPasswordTries += 1;
				if (wrongPasswordTries >= MAXwrongPasswordTries) {

					if (wrongPasswordTries >= MAXwrongPasswordTries) {
						// Reaching the limit shows ResetDeviceDialog with no toast, and the count
						// restarts at zero.
						ResetDeviceDialog dialog = ResetDeviceDialog.newInstance(this);
						dialog.show(getFragmentManager(), ResetDeviceDialog.TAG);
						wrongPasswordTries = 0;
					}
				} else {
					displayToastMessage(message, resources.getString(R.string.turn_pass_off_successful_message), resources.getString(R.string.turn_pass_off_unsuccessful_message), true);

				}
			} else {

				displayToastMessage(message, resources.getString(R.string.turn_pass_off_successful_message), resources.getString(R.string.turn_pass_off_unsuccessful_message), true);
			}

			break;

		case 105: // password turned on
			updatePreferenceScreen();
			displayToastMessage(message, resources.getString(R.string.turn_pass_on_successful_message), resources.getString(R.string.turn_pass_on_unsuccessful_message), true);
			break;
		case 106: // password changed
			updatePreferenceScreen();
			displayToastMessage(message, resources.getString(R.string.password_change_success), resources.getString(R.string.turn_pass_on_unsuccessful_message), true);
			break;
		case 107: // index rebuild
			Message parsedMessage2 = message;
			// Index rebuild results use their own toasts rather than displayToastMessage, and the
			// activity finishes after any status, progress included.
			AppLogger.getInstance().logInfo("!!! STATUS" + parsedMessage2.getData().getString("status"));
			String status = parsedMessage2.getData().getString("status");
			switch (status) {
			case "progress":
				Toast.makeText(this, resources.getString(R.string.rebuild_progress_message), Toast.LENGTH_LONG).show();
				break;
			case "successful":
				Toast.makeText(this, resources.getString(R.string.rebuild_successful_message), Toast.LENGTH_LONG).show();
				try {
					BusinessManager businessManager1 = ServiceLocator.get(BusinessManager.class);
					// On success the UI state controller is told settings are no longer visible.
					// An exception there is logged, and finish below still runs.
					businessManager1.uiStateController.setSettingsVisible(false);
				} catch (Exception e) {
					AppLogger.getInstance().logWithMessage(Level.WARNING, "Exception when closing Setting Screen.", e);
				}
				break;
			case "failed":
				Toast.makeText(this, resources.getString(R.string.rebuild_unsuccessful_message), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			finish();
			break;
		case 115: // Wi-Fi channel set
			displayToastMessage(message, resources.getString(R.string.change_wifi_successful_message), String.format(resources.getString(R.string.change_wifi_unsuccessful_message), deviceName), true);
			break;
		case 116: // Wi-Fi channel retrieval
			displayToastMessage(message, resources.getString(R.string.retrieve_wifi_channel_unsuccessful_message), null, true);
			break;

		default:
			break;
		}
		return true;
	}

	// Update the current screen.
	private void updatePreferenceScreen() {
		// Uses the same screen lookup as onPreferenceChange and reruns
		// SettingsPreferences.setupScreen on it. Nothing happens below Honeycomb-plus when no
		// PreferenceFragment is attached.
		PreferenceScreen preferenceScreen = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			preferenceScreen = getPreferenceScreen();
		} else {
			Fragment fragment = getFragmentManager().findFragmentById(mLastFragmentId);
			if (fragment != null && fragment instanceof PreferenceFragment) {
				PreferenceFragment preferenceFragment = (PreferenceFragment) fragment;
				preferenceScreen = preferenceFragment.getPreferenceScreen();
			}
		}
		if (preferenceScreen != null) {
			SettingsPreferences.setupScreen(SettingsActivity.this, SettingsActivity.this, SettingsActivity.this, preferenceScreen, sAutoUploadSettings);
		}
	}

	/*
	 * Applies the destination chosen in the picker to the current screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 200 with RESULT_OK is handled. The picker_destination extra is passed
		// to SettingsPreferences.setDownloadLocation with the current screen, which is null when
		// no PreferenceFragment is attached.
		if ((resultCode == RESULT_OK) && (requestCode == 200)) {
			String path = data.getStringExtra("picker_destination");
			PreferenceScreen preferenceScreen = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				preferenceScreen = getPreferenceScreen();
			} else {
				Fragment fragment = getFragmentManager().findFragmentById(mLastFragmentId);
				if (fragment != null && fragment instanceof PreferenceFragment) {
					PreferenceFragment preferenceFragment = (PreferenceFragment) fragment;
					preferenceScreen = preferenceFragment.getPreferenceScreen();
				}
			}
			SettingsPreferences.setDownloadLocation(path, preferenceScreen);
		}
	}

	/**
	 * The message's status extra decides the outcome. "successful" shows successText and, when
	 * shouldFinishOnSuccess is set, hides settings and finishes; "failed" shows failText; a
	 * missing or other status does nothing. An empty text skips the toast and, for code 115, the
	 * Wi-Fi channel analytics event; finishing does not depend on the text.
	 */
	public void displayToastMessage(Message message, String successText, String failText, boolean shouldFinishOnSuccess) {
		String status = "";
		Message parsedMessage = message;
		Bundle data = parsedMessage.getData();
		boolean hasKey = data != null && data.containsKey("status");
		if (hasKey) {
			status = data.getString("status");
		}
		if (!TextUtils.isEmpty(status) && status.equals("successful")) {
			if (!TextUtils.isEmpty(successText)) {
				Toast.makeText(this, successText, Toast.LENGTH_LONG).show();

				// Send event to Google Analytics
				Tracker tracker = ServiceLocator.get(TrackerHolder.class).getPrimaryTracker();
				if (message.what == 115) {
					tracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Wi-Fi Channel Changed").setLabel("Success").build());
				}
			}

			if (shouldFinishOnSuccess) {
				try {
					// If the controller lookup or call throws, the exception is logged and finish
					// is skipped, so the screen stays open.
					BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
					businessManager.uiStateController.setSettingsVisible(false);
					finish();
				} catch (Exception e) {
					AppLogger.getInstance().logWithMessage(Level.WARNING, "Exception when closing Setting Screen.", e);
				}
			}

		} else if (!TextUtils.isEmpty(status) && status.equals("failed")) {
			if (!TextUtils.isEmpty(failText)) {
				Toast.makeText(this, failText, Toast.LENGTH_LONG).show();

				// Send event to Google Analytics
				Tracker tracker = ServiceLocator.get(TrackerHolder.class).getPrimaryTracker();
				if (message.what == 115) {
					tracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Wi-Fi Channel Changed").setLabel("Failed").build());
				}
			}
		}
	}

	/**
	 * Detail pane showing one preference XML chosen by its EXTRA_SETTINGS argument. It shares
	 * sTitleSetByFragment and sAutoUploadSettings with the activity and acts as its own click and
	 * change listener, forwarding to SettingsPreferences with the activity as context.
	 */
	public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
		private String settings;
		private static final String TAG = "SettingsActivity$SettingsFragment";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setupPreferences();
			// A retained fragment is not recreated on configuration changes, so onCreate and
			// setupPreferences do not rerun then; refreshCurrentScreen is how the activity
			// rebuilds the pane.
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Paints the settings background colour on the container that holds the pane.
			container.setBackgroundColor(getResources().getColor(R.color.bg_settings));
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onStop() {
			super.onStop();
			// Leaving the auto upload pane applies its pending actions, but only while auto upload
			// is enabled; other panes and a null settings object skip this.
			if (sAutoUploadSettings != null) {
				// Apply all pending actions for preferences.
				if (!TextUtils.isEmpty(settings) && "autoupload".equals(settings)){
					if(sAutoUploadSettings.isAutoUploadEnabled()) {
						sAutoUploadSettings.applyPendingAction();
					}
				}
			}
		}

		/**
		 * Clears whatever the screen held first, so it can run again from refreshCurrentScreen
		 * without duplicating preferences. Each matching branch loads one XML, stores and applies
		 * its title and calls setupScreen with this fragment as both listeners. With no arguments,
		 * the application settings screen is shown.
		 */
		public void setupPreferences() {
			Preference pref = null;
			if (getArguments() != null) {
				this.settings = getArguments().getString(EXTRA_SETTINGS);
				PreferenceScreen preferenceScreen = getPreferenceScreen();
				if (preferenceScreen != null) {
					preferenceScreen.removeAll();
				}
				if (EXTRA_SETTINGS_APPLICATION.equals(settings)) {
					addPreferencesFromResource(R.xml.application_settings);
					sTitleSetByFragment = getString(R.string.application_settings);
					pref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_usage_data));
					pref.setSummary(String.format(getResources().getString(R.string.settings_usage_data_summary), MediaUtils2.getAppLabel(getActivity())));
					getActivity().setTitle(sTitleSetByFragment);
					SettingsPreferences.setupScreen(getActivity(), this, this, getPreferenceScreen(), sAutoUploadSettings);
				} else if (EXTRA_SETTINGS_SERVER.equals(settings)) {
					addPreferencesFromResource(R.xml.server_settings);
					final BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
					// Same Wi-Fi channel rule as onCreate: kept only when both firmware checks
					// fail, the feature version is at least 2.0 and a device is connected.
					boolean isSatelliteFW = FirmwareManager.isCumulus() ? true : (FirmwareManager.isSeagateNas() ? true : false);
					boolean isSatelliteWithWifiChannelFeatureVersion = businessManager.appState
							.getFeatureVersion(SetChannelRequest.class) >= 2.0f ? true : false;
					boolean isDeviceConnected = businessManager.appState.isDeviceConnected();

					// Remove the Wi-Fi channel section unless the connected device supports it
					boolean enableWiFiSettings = isSatelliteFW || !isSatelliteWithWifiChannelFeatureVersion || !isDeviceConnected ? false
							: true;
					if (!enableWiFiSettings) {
						pref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_section_wifi_channel));
						getPreferenceScreen().removePreference(pref);
					}

					// Here the file browser entry depends on isFileBrowserEnabled, and the web
					// board entry is removed the same way when unavailable; each removal is
					// logged.
					if (!businessManager.sourceHelper.isFileBrowserEnabled()) {
						AppLogger.getInstance().logWithTag(TAG, Level.INFO, "removing Filebroswer preference from Settings");
						pref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_file_browser));
						getPreferenceScreen().removePreference(pref);
					}
					
					if (!businessManager.sourceHelper.isWebBoardAvailable()) {
						AppLogger.getInstance().logWithTag(TAG, Level.INFO, "removing WebBoard preference from Settings");
						pref = getPreferenceScreen().findPreference(getResources().getString(R.string.pref_key_open_web_board));
						getPreferenceScreen().removePreference(pref);
					}

					// The title is picked by the same first firmware check used above: personal
					// cloud files when it passes, server settings otherwise.
					sTitleSetByFragment = FirmwareManager.isCumulus() ? getString(R.string.settings_personal_cloud_files) : getString(R.string.server_settings);
					getActivity().setTitle(sTitleSetByFragment);
					SettingsPreferences.setupScreen(getActivity(), this, this, getPreferenceScreen(), sAutoUploadSettings);
				} else if (EXTRA_SETTINGS_ABOUT.equals(settings)) {
					addPreferencesFromResource(R.xml.about_settings);
					sTitleSetByFragment = getString(R.string.about_settings);
					getActivity().setTitle(sTitleSetByFragment);
					SettingsPreferences.setupScreen(getActivity(), this, this, getPreferenceScreen(), sAutoUploadSettings);
				} else if ((sAutoUploadSettings != null) && SettingsActivity.EXTRA_SETTINGS_AUTOUPLOAD.equals(settings)) {
					// update directory lists with any new content
					sAutoUploadSettings.updateMediaStoreDirectories(getActivity());

					addPreferencesFromResource(R.xml.autoupload_settings);
					sTitleSetByFragment = getString(R.string.autoupload_settings);
					getActivity().setTitle(sTitleSetByFragment);
					SettingsPreferences.setupScreen(getActivity(), this, this, getPreferenceScreen(), sAutoUploadSettings);
				}
			} else {
				addPreferencesFromResource(R.xml.application_settings);
				sTitleSetByFragment = getString(R.string.application_settings);
				getActivity().setTitle(sTitleSetByFragment);
				SettingsPreferences.setupScreen(getActivity(), this, this, getPreferenceScreen(), sAutoUploadSettings);
			}
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// A preference without a key returns false, so the platform's default click handling
			// applies.
			if (preference.getKey() == null) {
				return false;
			}
			return SettingsPreferences.handlePreferenceClick(getActivity(), preference, sAutoUploadSettings);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The fragment always passes its own screen, so changes reach SettingsPreferences
			// without the activity's fragment lookup.
			return SettingsPreferences.onPreferenceChanged(getActivity(), getPreferenceScreen(), preference, newValue, sAutoUploadSettings);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Up/Home button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// Help opens the storage customisation topic. Up finishes this activity directly.
		if (id == R.id.action_help) {
			HelpActivity.openHelpActivity(HelpTopic.CUSTOMIZE_STORAGE, this, true);
			return true;
		} else if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * True until the first onResume or jumpToDetailsStartup clears it, so refreshSettings runs at
	 * most once per instance.
	 */
	private boolean initialStart = true;

	@Override
	protected void onStart() {
		// Screen views are sent on every start, so returning from another activity counts again.
		// Both trackers are assigned in onCreate, which always runs before onStart.
		super.onStart();

		// Send screen view hit for Google Analytics
		mGaTracker.setScreenName(getClass().getSimpleName());
		mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Send hit to secondary tracker
		mGaRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(this, getClass().getSimpleName()));
		mGaRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The count is kept in AppPreferences rather than outState; onCreate reads it back only
		// when savedInstanceState is non-null.
		final AppPreferences persistedSession = ServiceLocator.get(AppPreferences.class);
		persistedSession.setInvalidPasswordCount(wrongPasswordTries);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ServiceLocator.get(PermissionManager.class).refreshPermissions();
		// Message manager to receive message dispatches from application
		messageManager = ServiceLocator.get(EventDispatcher.class);
		messageManager.register(100, mHandler);
		messageManager.register(115, mHandler);
		messageManager.register(116, mHandler);
		messageManager.register(101, mHandler);
		messageManager.register(102, mHandler);
		messageManager.register(107, mHandler);
		messageManager.register(105, mHandler);
		messageManager.register(104, mHandler);
		messageManager.register(106, mHandler);
		messageManager.register(103, mHandler);
		// Only the first resume refreshes headers; later resumes leave the current pane alone.
		if (initialStart) {
			initialStart = false;
			refreshSettings();
		}

	}

	/** Called on resume - also when SDK is below 11. **/
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void refreshSettings() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateHeaders();
			if (headers != null) {
				String startFragment = getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT);
				if (startFragment != null) {
					for (Header header : headers) {
						if (startFragment.equals(header.fragment)) {
							switchToHeader(header);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the attached SettingsFragment's preferences in place. Nothing happens when no
	 * fragment is found or the last attached one is of another type, since instanceof is false for
	 * both.
	 */
	public void refreshCurrentScreen() {
		Fragment fragment = getFragmentManager().findFragmentById(mLastFragmentId);
		if (fragment instanceof SettingsFragment) {
			SettingsFragment settingFragment = (SettingsFragment) fragment;
			settingFragment.setupPreferences();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		messageManager.unregisterAll(mHandler);
	}

	/**
	 * Replaces the platform's header adapter with HeaderAdapter over the activity's filtered
	 * headers; a null adapter still clears the list.
	 */
	@Override
	public void setListAdapter(ListAdapter adapter) {
		if (adapter == null) {
			super.setListAdapter(null);
		} else {
			super.setListAdapter(new HeaderAdapter(this, headers));
		}
	}

	/**
	 * Draws header rows in two layouts, category and normal. A holder stored in each view's tag
	 * records which layout it was built for.
	 */
	private static class HeaderAdapter extends ArrayAdapter<Header> {
		static final int HEADER_TYPE_CATEGORY = 0;
		static final int HEADER_TYPE_NORMAL = 1;

		private LayoutInflater mInflater;

		private static class HeaderViewHolder {
			ImageView icon;
			TextView title;
			TextView summary;
			int headerType;

			public HeaderViewHolder(int type) {
				headerType = type;
			}
		}

		public HeaderAdapter(Context context, List<Header> headers) {
			super(context, 0, headers);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HeaderViewHolder holder;
			Header header = getItem(position);
			int headerType = getHeaderType(header);
			View view = null;
			// A recycled view is reused only when its holder type matches, because the two layouts
			// hold different child views; otherwise a new one is inflated and bound.
			if (convertView != null && (convertView.getTag() != null && ((HeaderViewHolder) convertView.getTag()).headerType == headerType)) {
				view = convertView;
				holder = (HeaderViewHolder) convertView.getTag();
			} else {
				holder = new HeaderViewHolder(headerType);
				switch (headerType) {
				case HEADER_TYPE_CATEGORY:
					view = mInflater.inflate(R.layout.preference_category, parent, false);
					holder.title = (TextView) view;
					holder.title.setText(header.getTitle(getContext().getResources()));
					view.setTag(holder);
					break;

				case HEADER_TYPE_NORMAL:
					view = mInflater.inflate(R.layout.preference_header_item, parent, false);
					holder.icon = (ImageView) view.findViewById(R.id.icon);
					holder.icon.setImageResource(header.iconRes);
					holder.title = (TextView) view.findViewById(R.id.pref_title);
					holder.title.setText(header.getTitle(getContext().getResources()));
					holder.summary = (TextView) view.findViewById(R.id.pref_summary);
					CharSequence summary = header.getSummary(getContext().getResources());
					if (summary != null) {
						holder.summary.setVisibility(View.VISIBLE);
						holder.summary.setText(summary);
					} else {
						holder.summary.setVisibility(View.GONE);
					}
					view.setTag(holder);
					break;
				}
			}

			// All view fields must be updated every time, because the view may
			// be recycled
			switch (headerType) {
			// Recycled views still carry the previous row's title, icon and summary, so they are
			// set again on each call.
			case HEADER_TYPE_CATEGORY:
				holder.title.setText(header.getTitle(getContext().getResources()));
				break;

			case HEADER_TYPE_NORMAL:
				if (holder.icon != null) {
					holder.icon.setImageResource(header.iconRes);
				}
				holder.title.setText(header.getTitle(getContext().getResources()));
				CharSequence summary = header.getSummary(getContext().getResources());
				if (summary != null) {
					if (!TextUtils.isEmpty(summary)) {
						holder.summary.setVisibility(View.VISIBLE);
						holder.summary.setText(summary);
					} else {
						holder.summary.setVisibility(View.GONE);
					}
				}
				break;
			}

			return view;
		}

		/**
		 * A header with a summary, or with no title at all, is a normal row; one with a title and
		 * no summary is a category. Example: a titleRes with summaryRes 0 and no summary gives
		 * HEADER_TYPE_CATEGORY.
		 */
		public int getHeaderType(Header header) {
			if ((header.title == null && header.titleRes == 0) || (header.summary != null || header.summaryRes != 0)) {
				return HEADER_TYPE_NORMAL;
			} else {
				return HEADER_TYPE_CATEGORY;
			}
		}
	}

	@Override
	public void onAttachFragment(android.app.Fragment fragment) {
		super.onAttachFragment(fragment);
		// The stored fragment id is used with findFragmentById in onPreferenceChange,
		// updatePreferenceScreen, onActivityResult and refreshCurrentScreen. setTitle treats 0 as
		// meaning no fragment has attached yet.
		mLastFragmentId = fragment.getId();
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		// SettingsFragment is the only class that may be opened through headers or
		// EXTRA_SHOW_FRAGMENT; any other class name is refused.
		if (SettingsFragment.class.getName().equals(fragmentName)) {
			return true;
		}
		return false;
	}

	/**
	 * Help stub names.
	 */
	private enum HelpStub {

		/** About help stub name. */
		ABOUT,

		/** Cloud setup help stub name. */
		CLOUDS,

		/** Remote access help name. */
		REMOTE_ACCESS,

		/** Power settings page sub help. */
		POWER
	}
}
