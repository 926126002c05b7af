/*
 * Drives the app's settings preference screens through static helpers. setupScreen walks a
 * PreferenceScreen and one level of categories. For each key it asks shouldRemovePreference
 * whether the key should be hidden for the current device and firmware, and otherwise lets
 * bindPreference attach the shared listeners and fill in values, summaries and enabled states.
 * handlePreferenceClick and handleClick dispatch a clicked key to dialogs, activities or EventBus
 * events, while onPreferenceChanged writes a new value into AppPreferences or AutoUploadSettings.
 * Stream-and-download is stored as an effective value plus a user state, both written through
 * saveDataProtection, and the file-browser launch shares a static cancel flag between its dialog
 * and its URL callback.
 */
package com.selnobex.seagatemedia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.autoupload.util.UploadItem;
import com.selnobex.autoupload.network.NetworkMonitor;
import com.selnobex.autoupload.permission.AutoUploadSettings;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.DeviceStatsTracker;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.RemoteAccessController;
import com.selnobex.seagatemedia.business.connectivity.TaskScheduler;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.business.service.webapi.CancelableAsyncResult;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.businesscommon.types.AuthType;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.proxymanager.ProxyLog;
import com.selnobex.seagatemedia.data.request2.BatteryFeature;
import com.selnobex.seagatemedia.data.request2.RebuildDatabaseRequest;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.FolderPickerActivity;
import com.selnobex.seagatemedia.ui.activities.FrameActivity;
import com.selnobex.seagatemedia.ui.activities.InfoActivity;
import com.selnobex.seagatemedia.ui.activities.SettingsActivity;
import com.selnobex.seagatemedia.ui.components.CustomSwitchPreference;
import com.selnobex.seagatemedia.ui.dialogs.FileBrowserDialog;
import com.selnobex.seagatemedia.ui.dialogs.LoadingDialog;
import com.selnobex.seagatemedia.ui.dialogs.PrivacyStatementDialog;
import com.selnobex.seagatemedia.ui.dialogs.RenameSatelliteDialog;
import com.selnobex.seagatemedia.ui.dialogs.SimpleMessageDialog;
import com.selnobex.seagatemedia.ui.dialogs.TurnPasswordOffDialog;
import com.selnobex.seagatemedia.ui.dialogs.TurnPasswordOnDialog;
import com.selnobex.seagatemedia.ui.dialogs.UpdatePersonalCloudDialog;
import com.selnobex.seagatemedia.ui.fragments.SettingsPowerFragment;
import com.selnobex.seagatemedia.ui.views.notifications.WifiChannelList;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.document.events.DocumentRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import de.greenrobot.event.EventBus;

/**
 * Utility class for preference screen ui manipulation: ( reset values, remove
 * controls, disable controls ).
 *
 */
public class SettingsPreferences {

    /**
     * Tag passed to AppLogger for the file-browser warnings logged in launchFileBrowser.
     */
    private static final String TAG = "n";

    /**
     * Resolved once when the class initialises, so ServiceLocator must already hold a
     * BusinessManager before any static method here is first used. Every device, app-state and
     * network query in this class goes through this instance.
     */
    private static BusinessManager business = ServiceLocator
            .get(BusinessManager.class);

    /**
     * Resolved at class load like business. The language, download location and
     * stream-and-download values are read and written through it, though a few methods fetch
     * AppPreferences from ServiceLocator again instead.
     */
    private static AppPreferences settingsStore = ServiceLocator.get(AppPreferences.class);

    /**
     * Raised by the loading dialog's cancel listener in showFileBrowserDialog and read in
     * launchFileBrowser's URL callback to skip opening the browser. The success and failure
     * callbacks reset it to false. Being static, it is shared by every activity and call.
     */
    private static boolean filebrowserCancelled;

    /**
     * Private constructor, because the class holds only static helpers and is never instantiated.
     */
    private SettingsPreferences() {
        // Empty
    }

    /**
     * Setup screen preferences - set values, handlers, remove or disable
     * controls.
     *
     * @param context
     * @param change
     * @param click
     * @param screen
     * @param autoUploadSettings
     */
    public static void setupScreen(Activity context,
                                   Preference.OnPreferenceChangeListener change,
                                   Preference.OnPreferenceClickListener click,
                                   PreferenceScreen screen, AutoUploadSettings autoUploadSettings) {

        // A null screen gives nothing to set up, so the call returns without doing anything.
        if (screen == null) {
            return;
        }

        // Removals are collected and done after the walk, because removing while iterating by
        // index would shift later indices and skip preferences.
        List<Preference> preferencesToRemove = new ArrayList<Preference>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // Only one level of nesting is walked. A category's children are visited, but anything
            // deeper is bound as a plain preference without looking inside it.
            if (preference instanceof PreferenceCategory) {
                // A category queued for removal is still walked below, so its children are also
                // checked, bound or queued. Removing the category later removes them along with
                // it.
                if (shouldRemovePreference(context, preference.getKey(), autoUploadSettings)) {
                    preferencesToRemove.add(preference);
                } else {
                    // The category itself gets the listeners and any key-specific setup before its
                    // children are handled.
                    bindPreference(context, change, click,
                            (PreferenceCategory) preference, autoUploadSettings);
                }

                // Children are checked against the same rules as top-level keys. A child queued
                // here is removed later by removePreference, which finds it inside its category by
                // key.
                for (int j = 0; j < ((PreferenceCategory) preference)
                        .getPreferenceCount(); j++) {
                    if (shouldRemovePreference(context, ((PreferenceCategory) preference)
                            .getPreference(j).getKey(), autoUploadSettings)) {
                        preferencesToRemove.add(((PreferenceCategory) preference)
                                .getPreference(j));
                    } else {
                        bindPreference(context, change, click,
                                ((PreferenceCategory) preference)
                                        .getPreference(j), autoUploadSettings);
                    }
                }

                // checkbox for each auto-upload directory
                if (preference.getKey() != null
                        && preference.getKey().equals(
                        context.getString(R.string.pref_key_category_content))) {
                    // Per-folder checkboxes are added only while auto upload is on and the
                    // all-folders switch is off. With all folders selected, no folder list is
                    // shown.
                    if (autoUploadSettings.isAutoUploadEnabled() && !autoUploadSettings.isAllFolders()) {
                        List<UploadItem> folders = autoUploadSettings.getAutoUploadFolders();
                        if (folders != null) {
                            for (UploadItem folder : folders) {
                                // The key is built from the BUCKET_KEY prefix plus the path's
                                // hash. onPreferenceChanged recognises these boxes by that prefix
                                // and then matches the folder through the summary, which holds the
                                // full path.
                                String key = "BUCKET_KEY" + folder.getPath().hashCode();
                                // Created fresh on every setup pass and given the same shared
                                // listeners as the preferences declared in XML.
                                CheckBoxPreference cb = new CheckBoxPreference(context);
                                cb.setTitle(folder.getFileName());
                                cb.setKey(key);
                                cb.setSummary(folder.getPath());
                                cb.setOnPreferenceChangeListener(change);
                                cb.setOnPreferenceClickListener(click);
                                ((PreferenceCategory) preference).addPreference(cb);

                                // The box is looked up again by key once it is in the hierarchy
                                // and then takes the folder's selected flag. If the lookup finds
                                // nothing, the box keeps its default state.
                                CheckBoxPreference cbFound = (CheckBoxPreference) screen
                                        .findPreference(key);
                                if (cbFound != null) {
                                    cbFound.setChecked(folder.isSelected());
                                }
                            }
                        }
                    }
                }

            } else {
                // Top-level preferences that are not categories take the same remove-or-bind
                // decision.
                if (shouldRemovePreference(context, preference.getKey(), autoUploadSettings)) {
                    preferencesToRemove.add(preference);
                } else {
                    bindPreference(context, change, click, preference, autoUploadSettings);
                }
            }
        }

        // Deferred removal, applied once the walk is complete. The boolean result of
        // removePreference is not checked here.
        for (Preference p : preferencesToRemove) {
            removePreference(p, screen);
        }

    }

    /**
     * Attaches the shared change and click listeners, then matches the key against string
     * resources to fill in the value, summary, enabled state or dialog text. Each branch casts to
     * the subtype it expects, so the XML must declare that key with the matching preference class.
     * Keys that match no branch only get the listeners.
     */
    private static void bindPreference(Activity context,
                                       Preference.OnPreferenceChangeListener change,
                                       Preference.OnPreferenceClickListener click,
                                       Preference preference, AutoUploadSettings autoUploadSettings) {

        preference.setOnPreferenceChangeListener(change);
        preference.setOnPreferenceClickListener(click);

        // A preference with no key stops after the listeners are attached.
        if (null != preference.getKey()) {
            String currentKey = preference.getKey();
            if (currentKey.equals(context.getResources().getString(
                    R.string.pref_key_languages))) {
                // With no stored code the user never picked a language, so the list selects the
                // entry whose value equals the system_default string.
                String code = settingsStore.getLanguageCode();
                if (null != code) {
                    ((ListPreference) preference).setValue(code);
                } else {
                    ((ListPreference) preference).setValue(context
                            .getResources().getString(R.string.system_default));
                }
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_restore))) {
                ((DialogPreference) preference).setDialogMessage(String.format(context.getResources()
                                .getString(R.string.restore_factory_defaults_dialog_message),
                        context.getResources().getString(FirmwareManager.getProductNameResId())));
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_restart))) {
                ((DialogPreference) preference).setDialogMessage(String.format(context.getResources()
                        .getString(R.string.restart_alert_dialog_message)));
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_shutdown))) {
                ((DialogPreference) preference).setDialogMessage(String.format(context.getResources()
                                .getString(R.string.shut_down_alert_dialog_message),
                        context.getResources().getString(FirmwareManager.getProductNameResId())));
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_rebuild))) {
                ((DialogPreference) preference).setDialogMessage(context.getResources().getString(
                        R.string.rebuild_alert_dialog_message));
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_report_name))) {
                // When isConnected is false the row shows " - " and is disabled. When connected,
                // the name source depends on firmware: satellite second generation and later read
                // it from the network monitor, older firmware reads it from the active device
                // object.
                if (isConnected()) {
                    if (FirmwareManager.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW)) {
                        preference.setSummary(business.networkMonitor.getSatelliteName());
                    } else {
                        preference.setSummary(business.appState.getActiveDevice().getName());
                    }
                } else {
                    preference.setSummary(" - ");
                    preference.setEnabled(false);
                }
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_report_firmware))) {
                if (isConnected()) {
                    preference.setSummary(FirmwareManager.getFullVersion());
                } else {
                    preference.setSummary(" - ");
                    preference.setEnabled(false);
                }
            } else if (currentKey.equals(context.getResources().getString(
                    R.string.pref_key_report_connected_users))) {
                // Cumulus firmware blanks and disables the connected-users row exactly as being
                // disconnected does.
                if (!isConnected() || FirmwareManager.isCumulus()) {
                    preference.setSummary(" - ");
                    preference.setEnabled(false);
                } else {
                    // The count comes straight from app state as a number converted to text.
                    preference.setSummary(String.valueOf(business.appState.getConnectedUsers()));
                }
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_report_version))) {
                // Starts empty so that a failed package lookup leaves an empty summary rather than
                // null.
                String version = "";
                try {
                    version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // NOP.
                }
                preference.setSummary(version);
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_report_capacity))) {
                // Capacity needs a connection, firmware that is not Cumulus, and, per
                // isAtLeastGeneration, at least the first Phoenix generation or the first Cirrus
                // NAS generation. Otherwise the row is blanked and disabled.
                if (!isConnected() || FirmwareManager.isCumulus()
                        || !FirmwareManager.isAtLeastGeneration(
                        FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW,
                        NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
                    preference.setSummary(" - ");
                    preference.setEnabled(false);
                } else {
                    // Sums are taken over every partition that app state reports, so a device with
                    // several partitions shows one combined figure for each line.
                    long total = 0;
                    long free = 0;
                    long used = 0;
                    for (PartitionInfo partition : business.appState.getPartitions()) {
                        total += partition.getTotal();
                        free += partition.getFree();
                        used += partition.getUsed();
                    }
                    // send free space for tracking
                    AnalyticsTracker.sendFreeSpaceDimension(free);
                    // Free space and the phone's own storage size are sent to the trackers each
                    // time this row is bound, so reopening the screen sends them again.
                    DeviceStatsTracker.sendFreeSpace(free);

                    // send device android storage size
                    AnalyticsTracker.sendInternalStorageSize();
                    DeviceStatsTracker.sendAndroidStorageSize();

                    // Free space as a percentage of total, with a zero total guarded. Example:
                    // free 250 and total 1000 give 250 * 100 / 1000 = 25.0.
                    float percentage = 0;
                    if ((total > 0)) {
                        percentage = free * 100.0F / total;
                    }

                    // Shows " (0%)" whenever free or total is zero. Otherwise the "#.##" pattern
                    // keeps at most two decimals, so 33.3333 becomes " (33.33%)" and 25.0 becomes
                    // " (25%)".
                    String percentage_value = " (0%)";
                    if ((free != 0) && (total != 0)) {
                        percentage_value = " (" + new DecimalFormat("#.##").format(percentage) + "%)";
                    }

                    // Builds three lines (total, used and free) separated by CR LF, with the
                    // percentage appended to the free line. MediaUtils2 formats each byte count.
                    StringBuilder builder = new StringBuilder();
                    builder.append(context.getResources().getString(R.string.settings_storage_total));
                    builder.append(": ");
                    builder.append(MediaUtils2.formatFileSizeWithSpace(total));
                    builder.append("\r\n");
                    builder.append(context.getResources().getString(R.string.settings_storage_used));
                    builder.append(": ");
                    builder.append(MediaUtils2.formatFileSizeWithSpace(used));
                    builder.append("\r\n");
                    builder.append(context.getResources().getString(R.string.settings_storage_free));
                    builder.append(": ");
                    builder.append(MediaUtils2.formatFileSizeWithSpace(free));
                    builder.append(percentage_value);
                    preference.setSummary(builder);
                }
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_dp))) {
                // storeUserState is false here, so binding refreshes only the effective flag and
                // leaves the user's stored choice unchanged.
                setupStreamAndDownload((CheckBoxPreference) preference, false);


            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_enable_password))) {
                ((CheckBoxPreference) preference).setChecked(isWpaEnabled());
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_advanced_info))) {
                // Advanced info can be used only while isConnected holds.
                preference.setEnabled(isConnected());
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_change_password))) {
                // Change password is enabled only while WPA is the current auth type, the same
                // test that checks the enable-password box.
                preference.setEnabled(isWpaEnabled());
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_download_location))) {
                // An empty stored location falls back to the download root folder on primary
                // storage, shown only when that storage is mounted. If it is not mounted, the
                // summary is left as declared.
                String location = MediaUtils2.getStorageDir();
                if (TextUtils.isEmpty(location)) {
                    if (SecondaryStorageDetector.isPrimaryStorageMounted()) {
                        preference.setSummary(SecondaryStorageDetector.getExternalStorageDirectory()
                                + "/" + StorageFolder.DOWNLOAD_ROOT.getFolderName());
                    }
                } else {
                    preference.setSummary(location);
                }
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_enable_autoupload))) {
                ((CustomSwitchPreference) preference).setChecked(
                        autoUploadSettings.isAutoUploadEnabled() && PermissionManager.isStorageGranted());
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_roaming))) {
                ((CheckBoxPreference) preference).setChecked(autoUploadSettings.isAllowRoaming());
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_charging))) {
                ((CheckBoxPreference) preference).setChecked(autoUploadSettings.isRequireCharging());
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_all_media))) {
                ((CustomSwitchPreference) preference).setChecked(autoUploadSettings.isAllFolders());
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_backup_photos))) {
                // hasNas is true only when the network monitor reports a network and the source is
                // a NAS or satellite device.
                boolean hasNas = NetworkMonitor.getInstance(context.getApplicationContext(), false).isNetworkPresent() &&
                        (business.sourceHelper.isNasDevice() || business.sourceHelper.isSatelliteDevice());
                // Without such a device, the last entry is cut from the displayed entries. The
                // entry values are left as they are.
                if (!hasNas) {
                    ListPreference listPref = (ListPreference)preference;
                    CharSequence[] entries = listPref.getEntries();
                    List<CharSequence> filteredEntries = new ArrayList<>(Arrays.asList(entries));
                    filteredEntries.remove(filteredEntries.size()-1);
                    listPref.setEntries(filteredEntries.toArray(new CharSequence[filteredEntries.size()]));
                }
                // A stored photosWhen of 0 selects index 0, and any other value selects index 1.
                if (autoUploadSettings.getPhotosWhen() == 0) {
                    ((ListPreference) preference).setValueIndex(0);
                } else {
                    ((ListPreference) preference).setValueIndex(1);
                }
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_backup_videos))) {
                // Video backup takes the same trimming of the last entry as photo backup when
                // hasNas is false.
                boolean hasNas = NetworkMonitor.getInstance(context.getApplicationContext(), false).isNetworkPresent() &&
                        (business.sourceHelper.isNasDevice() || business.sourceHelper.isSatelliteDevice());
                if (!hasNas) {
                    ListPreference listPref = (ListPreference)preference;
                    CharSequence[] entries = listPref.getEntries();
                    List<CharSequence> filteredEntries = new ArrayList<>(Arrays.asList(entries));
                    filteredEntries.remove(filteredEntries.size()-1);
                    listPref.setEntries(filteredEntries.toArray(new CharSequence[filteredEntries.size()]));
                }
                // Two settings give three list states. Videos off selects index 0, videos on with
                // videosWhen 0 selects index 1, and videos on with videosWhen 1 selects index 2.
                // Any other videosWhen leaves the list's current value.
                boolean videoBackup = autoUploadSettings.isUploadVideos();
                int videosWhen = autoUploadSettings.getVideosWhen();
                if (!videoBackup) {
                    ((ListPreference) preference).setValueIndex(0);
                } else if (videosWhen == 0) {
                    ((ListPreference) preference).setValueIndex(1);
                } else if (videosWhen == 1) {
                    ((ListPreference) preference).setValueIndex(2);
                }
            } else if (currentKey.equals(context.getResources().getString(R.string.pref_key_usage_data))) {
                ((CustomSwitchPreference) preference).setChecked(ServiceLocator.get(AppPreferences.class).isUsageDataOnOff());
            }
        }
    }

    /**
     * Syncs the stream-and-download checkbox with device conditions. When
     * isStreamAndDownloadDisabled holds, the effective flag is forced off and the box is disabled
     * without touching the user state. Otherwise the value from isStreamAndDownloadOn is saved,
     * and also stored as user state when storeUserState is true. A null preference still updates
     * storage.
     */
    private static void setupStreamAndDownload(CheckBoxPreference preference, boolean storeUserState) {
        if (isStreamAndDownloadDisabled()) {
            saveDataProtection(false, false);
            if (null != preference) {
                preference.setEnabled(false);
                preference.setChecked(false);
            }
        } else {
            // The value comes from the user's stored choice, so re-enabling restores whatever was
            // chosen before it was forced off.
            boolean on = isStreamAndDownloadOn();
            saveDataProtection(on, storeUserState);
            if (null != preference) {
                preference.setEnabled(true);
                preference.setChecked(on);
            }
        }
        // Title and summary are reset from resources on every call, whichever branch ran.
        if (null != preference) {
            preference.setTitle(R.string.settings_stream_and_download);
            preference.setSummary(R.string.settings_stream_and_download_summary);
        }
    }

    public static boolean isStreamAndDownloadOn() {
        // defaultMode is true only when neither a WAN nor a LAN source is connected, a Cumulus
        // source is available, the source is neither NAS nor satellite, and the app is in local
        // mode. It is passed as the default argument to the stored user-state getter.
        boolean neLimited = !business.sourceHelper.isWanConnected() &&
                !business.sourceHelper.isLanConnected();
        boolean normalLocal = business.sourceHelper.isCumulusAvailable() &&
                !(business.sourceHelper.isNasDevice()) && !(business.sourceHelper.isSatelliteDevice()) &&
                business.appState.isLocalMode();
        boolean defaultMode = neLimited && normalLocal;
        return settingsStore.getStreamAndDownloadUserStateV2(defaultMode);
    }

    private static boolean isStreamAndDownloadDisabled() {
        // Any one of five conditions disables the control: internal player off, no active device,
        // a UPnP device while not in local mode, a NAS without WAN, or a satellite without LAN.
        boolean localDpDisabled = !settingsStore.isUseGoflexPlayer();
        boolean noDevice = null == business.appState.getActiveDevice();
        boolean presenceOnUpnp = !business.appState.isLocalMode() &&
                business.appState.getActiveDevice() instanceof UPnPDevice;
        boolean proxyDownNas = business.sourceHelper.isNasDevice() && !business.sourceHelper.isWanConnected();
        boolean lanDownSatellite = business.sourceHelper.isSatelliteDevice() && !business.sourceHelper.isLanConnected();
        return localDpDisabled || noDevice || presenceOnUpnp || proxyDownNas || lanDownSatellite;
    }

    /**
     * Check whether the preference with the given key should be removed.
     *
     * @param context
     * @param preference
     * @param autoUploadSettings
     */
    public static boolean shouldRemovePreference(Context context, String preference, AutoUploadSettings autoUploadSettings) {
        // Keyless preferences are always kept.
        if (preference == null) {
            return false;
        }
        Log.d("shouldRemovePreference", preference);

        // Each branch matches one key and returns true to hide it. A key whose branch condition is
        // false falls through to the final false. Cloud storage is hidden unless a Cumulus source
        // with cloud access is present and the firmware or device is none of the listed kinds.
        if (preference.equals(context.getResources().getString(R.string.settings_cloud_storage))) {
            if (!business.sourceHelper.isCumulusAvailable()
                    || !business.networkMonitor.isCloudAvailable()
                    || FirmwareManager.isPhoenix()
                    || business.sourceHelper.isSatelliteDevice()
                    || FirmwareManager.isSpyglass()
                    || business.sourceHelper.isNasDevice()) {
                return true;
            }
        } else if (preference.equals(context.getResources().getString(R.string.pref_key_battery_saving))) {
            // Battery saving needs a Cumulus source whose app state reports support for
            // BatteryFeature.
            if (!business.sourceHelper.isCumulusAvailable()
                    || !business.appState.isFeatureSupported(BatteryFeature.class)) {
                return true;
            }
        } else if (preference.equals(context.getResources().getString(R.string.pref_key_rebuild))) {
            // Rebuild is shown only when app state reports support for RebuildDatabaseRequest.
            if (!business.appState.isFeatureSupported(RebuildDatabaseRequest.class)) {
                return true;
            }
        } else if (preference.equals(context.getResources().getString(R.string.settings_personal_cloud_files))) {
            // Personal cloud files and server settings split on Cumulus. With a server available
            // and firmware that fails the NAS-firmware check, Cumulus firmware shows personal
            // cloud files and any other firmware shows server settings.
            if (!business.sourceHelper.isServerAvailable()
                    || FirmwareManager.isSeagateNas() || !FirmwareManager.isCumulus()) {
                return true;
            }
        } else if (preference.equals(context.getResources().getString(R.string.server_settings))) {
            if (!business.sourceHelper.isServerAvailable()
                    || FirmwareManager.isSeagateNas() || FirmwareManager.isCumulus()) {
                return true;
            }
        } else if (preference.equals(context.getResources().getString(R.string.autoupload_settings))) {
            // Auto upload needs a connection plus either Phoenix first-generation firmware or
            // later, a NAS, or a satellite. A connected satellite whose active device is a
            // UPnPDevice is also hidden while its SMS service is reported down.
            if (!isConnected() ||
                    !(FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW) ||
                            business.sourceHelper.isNasDevice() || (business.sourceHelper.isSatelliteDevice()))) {
                return true;
            } else if (isConnected() && business.sourceHelper.isSatelliteDevice() &&
                    business.appState.getActiveDevice() instanceof UPnPDevice) {
                return ((UPnPDevice) business.appState.getActiveDevice()).isSmsServiceDown();
            }
        } else if (SettingsActivity.sAutoUploadPrefs.contains(preference)) {
            // Keys in SettingsActivity.sAutoUploadPrefs show only while auto upload is enabled.
            boolean autoUploadEnabled = autoUploadSettings.isAutoUploadEnabled();
            // Roaming is the one exception: with auto upload on, it shows only for a NAS or
            // satellite source, and then only while the network monitor reports a network present.
            if (autoUploadEnabled && preference.equals(context.getResources().getString(R.string.pref_key_roaming))) {
                if (!(business.sourceHelper.isNasDevice()) && !(business.sourceHelper.isSatelliteDevice())) {
                    return true;
                } else {
                    return !(NetworkMonitor.getInstance(context, false).isNetworkPresent());
                }
            }
            return !autoUploadEnabled;
        } else if (preference.equals(context.getResources().getString(R.string.pref_key_report_firmware))) {
            // The firmware report row is hidden for satellite devices.
            if (business.sourceHelper.isSatelliteDevice()) {
                return true;
            }
        } else if (preference.equals(context.getResources().getString(R.string.pref_key_open_web_board))) {
            // The web board row appears only for satellite devices.
            if (!business.sourceHelper.isSatelliteDevice()) {
                return true;
            }
        } else if (preference.equals(context.getResources().getString(R.string.pref_key_restore))
                || preference.equals(context.getResources().getString(R.string.pref_key_restart))
                || preference.equals(context.getResources().getString(R.string.pref_key_shutdown))
                || preference.equals(context.getResources().getString(R.string.pref_key_enable_password))
                || preference.equals(context.getResources().getString(R.string.pref_key_change_password))
                || preference.equals(context.getResources().getString(R.string.pref_key_change_name))
                || preference.equals(context.getResources().getString(R.string.pref_key_eco_mode))
                || preference.equals(context.getResources().getString(R.string.pref_key_section_name_and_security))
                || preference.equals(context.getResources().getString(R.string.pref_key_section_other_actions))) {
            // Device-management rows and their two section headers are hidden for satellite
            // devices.
            if (business.sourceHelper.isSatelliteDevice()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses the removal rules for a single key, so callers can ask whether a section is visible
     * without walking a screen.
     */
    public static boolean isServerSettingsShown(Context context, AutoUploadSettings autoUploadSettings) {
        return !shouldRemovePreference(context, context.getResources().getString(R.string.server_settings), autoUploadSettings);
    }

    /**
     * Same single-key visibility test, for the personal cloud files section.
     */
    public static boolean isPersonalCloudShown(Context context, AutoUploadSettings autoUploadSettings) {
        return !shouldRemovePreference(context, context.getResources().getString(R.string.settings_personal_cloud_files), autoUploadSettings);
    }

    /**
     * Same single-key visibility test, for the cloud storage section.
     */
    public static boolean isCloudStorageShown(Context context, AutoUploadSettings autoUploadSettings) {
        return !shouldRemovePreference(context, context.getResources().getString(R.string.settings_cloud_storage), autoUploadSettings);
    }

    /**
     * Remove a Preference from a PreferenceScreen. This will handle
     * preferences nested in categories.
     *
     * @param preferenceToRemove
     * @param preferenceScreen
     * @return <code>True</code> if the Preference has been removed.
     */
    private static boolean removePreference(Preference preferenceToRemove, PreferenceScreen preferenceScreen) {

        // First, try to find preference at the first level, and keeping
        // it's return value to test if we must do a deeply search of the
        // preference.
        boolean removed = preferenceScreen.removePreference(preferenceToRemove);
        // A false return from the screen means the preference is not a direct child, so each
        // category is searched next.
        if (!removed) {
            // for each category
            for (int i = 0; i < preferenceScreen.getPreferenceCount(); i++) {
                // Only categories that are direct children of the screen are searched.
                if (preferenceScreen.getPreference(i) instanceof PreferenceCategory) {
                    PreferenceCategory preferenceScreenTarget = (PreferenceCategory) preferenceScreen
                            .getPreference(i);
                    for (int j = 0; j < preferenceScreenTarget
                            .getPreferenceCount(); j++) {
                        // The match is made by key, but the removal passes the original object. If
                        // the category does not remove it, the preference is disabled so that it
                        // at least cannot be used.
                        if (preferenceScreenTarget.getPreference(j).getKey()
                                .equals(preferenceToRemove.getKey())) {
                            // we found the preference to remove - disable it if removal fails
                            removed = preferenceScreenTarget.removePreference(preferenceToRemove);
                            if (!removed) {
                                preferenceToRemove.setEnabled(false);
                            }
                        }
                    }
                }
            }// for
        } // if
        // True only if some level actually removed the preference. One found nowhere is left
        // untouched, and false is returned.
        return removed;
    }

    /**
     * Handle click on button preference.
     *
     * @param context
     * @param itemSelected
     * @param autoUploadSettings
     * @return
     */
    public static boolean handleClick(Activity context, String itemSelected, AutoUploadSettings autoUploadSettings) {

        // Dispatches by key alone, for callers that have no Preference object.
        return handlePreferenceAction(context, itemSelected, null, autoUploadSettings);
    }

    public static boolean handlePreferenceClick(Activity context,
                                                Preference preference, AutoUploadSettings autoUploadSettings) {
        // Same dispatch, keyed on the clicked preference's own key.
        return handlePreferenceAction(context, preference.getKey(), preference, autoUploadSettings);
    }

    private static boolean handlePreferenceAction(Activity context, String itemSelected, Preference preference,
                                                  AutoUploadSettings autoUploadSettings) {

        // Every click is logged to Answers first, with the key shortened by truncateText, whether
        // or not a branch below matches it.
        Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                .putCustomAttribute("Settings Preferences", MediaUtils2.truncateText(itemSelected)));

        // Keys are compared in order and at most one branch runs. Only the eco mode branch returns
        // true, and every other path returns false.
        if (itemSelected.equals(context.getResources().getString(R.string.pref_key_change_name))) {
            String hint = context.getString(R.string.change_satellite_name);
            String positive = context.getString(R.string.ok);
            String negative = context.getString(R.string.cancel);
            RenameSatelliteDialog dialog = RenameSatelliteDialog.newInstance(hint, positive, negative);
            dialog.show(context.getFragmentManager(), SettingsActivity.class.getSimpleName());

        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_eco_mode))) {
            // The extra names the power settings fragment by its simple class name under
            // intent_extra_frame_content.
            Intent intent = new Intent(context, FrameActivity.class);
            intent.putExtra("intent_extra_frame_content",
                    SettingsPowerFragment.class.getSimpleName());
            context.startActivity(intent);
            return true;
        } else if (itemSelected.equals(context.getResources().getString(R.string.cirrus_remote_access))) {
            // Remote access is handed entirely to the UI state controller.
            business.uiStateController.openRemoteAccess(context);

        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_advanced_info))) {
            // Advanced info, licenses and report-a-problem are not handled here. They are posted
            // as DocumentRequest events on the default EventBus.
            postEvent(BusEvents.UiEvent.UI_INFO_ADVANCED_BTN_CLICKED, null);
        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_report_connected_users))) {
            // The status screen: the drive's connected clients, data rates and battery.
            context.startActivity(new Intent(context, InfoActivity.class));
        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_open_source_licenses))) {
            postEvent(BusEvents.UiEvent.UI_INFO_OPEN_SOURCE_LICENSE_BTN_CLICKED, null);
        } else if (itemSelected.equals(context.getResources().getString(R.string.report_a_problem_button))) {
            postEvent(BusEvents.UiEvent.UI_REPORT_A_PROBLEM_BTN_CLICKED, null);
        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_enable_password))) {
            // The same row toggles. With WPA on it offers to turn the password off, otherwise it
            // opens the password dialog with the turn-on title. Change password below reuses that
            // dialog with a different title.
            if (isWpaEnabled()) {
                TurnPasswordOffDialog dialog = TurnPasswordOffDialog.newInstance(context);
                dialog.show(context.getFragmentManager(), TurnPasswordOffDialog.TAG);
            } else {
                final String turnOnPassword = context.getString(R.string.settings_seagate_turn_on_password);
                TurnPasswordOnDialog dialog = TurnPasswordOnDialog.newInstance(context, turnOnPassword);
                dialog.show(context.getFragmentManager(), TurnPasswordOnDialog.TAG);
            }
        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_change_password))) {
            final String changePassword = context.getString(R.string.settings_change_password);
            TurnPasswordOnDialog dialog = TurnPasswordOnDialog.newInstance(context, changePassword);
            dialog.show(context.getFragmentManager(), TurnPasswordOnDialog.TAG);
        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_download_location))) {
            FolderPickerActivity.show(context, 2);
        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_reupload))) {
            // Re-upload needs something to upload, either an active folder or all-folders mode.
            // Otherwise only a short toast is shown and no upload is requested.
            if (!autoUploadSettings.hasActiveFolder() && !autoUploadSettings.isAllFolders()) {
                Toast.makeText(context, R.string.auto_upload_no_folders_selected, Toast.LENGTH_SHORT).show();
            } else {
                autoUploadSettings.requestStartUpload();
                Toast.makeText(context, R.string.auto_upload_all_started, Toast.LENGTH_LONG).show();
            }

        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_set_wifi_channel))) {
            // The Wi-Fi channel picker is shown through WifiChannelList's own dialog helper.
            WifiChannelList.showDialog(context);
        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_file_browser))) {
            showFileBrowserDialog(context);

        } else if (itemSelected.equals(context.getResources().getString(R.string.pref_key_open_web_board))) {
            // The web board key opens the update-personal-cloud message rather than a browser.
            showUpdatePersonalCloudDialog(context);
        }
        return false;
    }

    /**
     * Only day, month and year are overwritten, so the cut-off instant keeps the current time of
     * day and field.
     */
    public static boolean isPastCutoffDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 8);
        cal.set(Calendar.MONTH, Calendar.APRIL);
        cal.set(Calendar.YEAR, 2018);

        // Returns true when now is on or after that cut-off instant.
        return !Calendar.getInstance().before(cal);
    }

    public static void showFileBrowserDialog(final Activity activity) {
        // The loading dialog's cancel button stops pending remote requests and raises
        // filebrowserCancelled, which the URL callback in launchFileBrowser checks before opening
        // the browser.
        final LoadingDialog dialog = LoadingDialog.newInstance(activity.getString(R.string.cancel));
        dialog.show(activity.getFragmentManager(), LoadingDialog.TAG);
        dialog.setCancelListener(new LoadingDialog.CancelListener() {
            @Override
            public void onCancel() {
                RemoteAccessController.getInstance().stopRequests();
                filebrowserCancelled = true;
            }
        });

        // The availability check receives the activity together with the loading dialog.
        // launchFileBrowser takes the same pair and dismisses that dialog on its success, failure
        // and unsupported paths.
        ServiceLocator.get(BusinessManager.class).businessLogicMisc
                .checkFileBrowserAvailability(true, activity, dialog);
    }

    public static void launchFileBrowser(final Activity activity, final LoadingDialog dialog) {
        // Reachability is read before the null check, and a null dialog makes the method return
        // with nothing shown.
        boolean deviceOk = business.appState.isReachable();
        if (null == dialog) {
            return;
        }
        // There are three outcomes. Supported and reachable fetches the URL, supported but
        // unreachable shows the update message, and unsupported shows the install message.
        if (business.appState.isFileBrowserSupported()) {
            if (deviceOk) {
                RemoteAccessController.getInstance().fetchGoToNasUrl(new CancelableAsyncResult() {
                    @Override
                    public void operationCompleted(Object resultObject) {
                        // The completed result is handed on as the URL string.
                        handleUrl((String) resultObject);
                    }

                    public void handleUrl(String url) {
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                        // The loading dialog is dismissed first. An empty URL then only logs a
                        // warning and returns without opening anything.
                        if (TextUtils.isEmpty(url)) {
                            AppLogger.getInstance().logWithTag(TAG, Level.WARNING, "Filebrowser launch url is NULL or empty.");
                            return;
                        }
                        if (AppLogger.isLoggingBlocked()) {
                            AppLogger.getInstance().logWithTag(TAG, Level.WARNING, "Filebrowser launch url: " + url);
                        }
                        // A cancel during the fetch leaves the flag raised, so the browser dialog
                        // is skipped. The go label is read from BaseActivity.getCurrentScreen(),
                        // so a current screen must exist when this runs.
                        if (!filebrowserCancelled) {
                            FileBrowserDialog dialog = FileBrowserDialog.newInstance(url,
                                    activity.getString(R.string.cancel),
                                    BaseActivity.getCurrentScreen().getString(R.string.go));
                            dialog.show(activity.getFragmentManager(), FileBrowserDialog.TAG);
                        }
                        // Cleared after use, so a cancel affects only the launch that was in
                        // progress.
                        filebrowserCancelled = false;
                        RemoteAccessController.getInstance().clearRequests();
                    }

                    @Override
                    public void operationFailed() {
                        AppLogger.getInstance().logWithTag(TAG, Level.WARNING, "Filebrowser launch url failed.");
                        // The dismissal and toast are posted through runOnUiThread because this
                        // callback is not assumed to run on the UI thread, where the dialog may still
                        // be being shown.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != dialog) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(activity, R.string.turn_pass_on_unsuccessful_message,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        // After a failure an internet listener is registered. If the check reports
                        // no internet, a second toast on the UI thread explains the missing
                        // connection.
                        business.networkStateManager.registerInternetListener(new InternetAccessDetector.InternetAccessListener() {
                            @Override
                            public void onInternetVerified(InternetAvailability netStatus) {
                                if (netStatus == InternetAvailability.INTERNET_NOT_AVAILABLE) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity,
                                                    R.string.power_concurrent_mode_description_not_connected,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
                        // Reset for the next launch, as on success.
                        filebrowserCancelled = false;
                        RemoteAccessController.getInstance().clearRequests();
                    }

                    @Override
                    public void operationCanceled() {
                        AppLogger.getInstance().logWithTag(TAG, Level.WARNING, "Filebrowser operation canceled");
                        // Cancellation logs a warning and stops outstanding remote requests.
                        RemoteAccessController.getInstance().stopRequests();
                    }
                });
            } else {
                // The loading dialog is dismissed before the update message so the two never
                // overlap.
                if (null != dialog) {
                    dialog.dismiss();
                }
                SimpleMessageDialog messageDialog = SimpleMessageDialog.newInstance(
                        activity.getString(R.string.msg_filebrowser_update_message),
                        activity.getString(R.string.got_it));
                messageDialog.show(activity.getFragmentManager(), SimpleMessageDialog.TAG);
            }
        } else {
            // The same dismiss-then-message order is used for the install message.
            if (null != dialog) {
                dialog.dismiss();
            }
            SimpleMessageDialog messageDialog = SimpleMessageDialog.newInstance(
                    activity.getString(R.string.msg_filebrowser_install_message),
                    activity.getString(R.string.got_it));
            messageDialog.show(activity.getFragmentManager(), SimpleMessageDialog.TAG);
        }
    }

    public static void showUpdatePersonalCloudDialog(final Activity activity) {
        UpdatePersonalCloudDialog dialog = UpdatePersonalCloudDialog.newInstance(
                activity.getString(R.string.update_personal_cloud), activity.getString(R.string.got_it));
        dialog.show(activity.getFragmentManager(), UpdatePersonalCloudDialog.TAG);
    }

    /**
     * Wraps the UI event and an optional Bundle in a DocumentRequest and posts it on the default
     * EventBus.
     */
    private static void postEvent(BusEvents.UiEvent event, Bundle data) {
        DocumentRequest request = new DocumentRequest(event, data);
        EventBus.getDefault().post(request);
    }

    /**
     * Handle change in values of a prefererence.
     *
     * @param context
     * @param screen
     * @param preference
     * @param newValue
     * @param autoUploadSettings
     * @return <code>True</code> if the preference value change should update
     * the UI.
     */
    public static boolean onPreferenceChanged(Activity context, PreferenceScreen screen,
                                              Preference preference, Object newValue, AutoUploadSettings autoUploadSettings) {

        // Each branch matches the changed key, and the return value tells the caller whether to
        // accept the new value. For language, the chosen value's index picks its display label,
        // and setLanguage then stores both.
        if (preference.getKey().equals(context.getResources().getString(R.string.pref_key_languages))) {
            ListPreference list = (ListPreference) preference;
            String code = (String) newValue;
            int index = list.findIndexOfValue(code);
            String name = list.getEntries()[index].toString();
            setLanguage(context, code, name);

        } else if (preference.getKey().equals(
                context.getResources().getString(R.string.pref_key_dp))) {
            // newValue is cast to Boolean here and in the other switch branches, since those keys
            // belong to two-state preferences.
            applyDataProtection(context, (Boolean) newValue);
        } else if (preference.getKey().equals(
                context.getResources().getString(R.string.pref_key_internal_player))) {
            // Player changes also reach the stream-and-download row, so the screen is passed along
            // to find it.
            applyInternalPlayer(screen, (Boolean) newValue);
        } else if (preference.getKey().equals(
                context.getResources().getString(R.string.pref_key_enable_password))) {
            // Returning false keeps the checkbox from flipping on change. The real state changes
            // only through the password dialogs, and bindPreference reads it back from
            // isWpaEnabled.
            return false;
        } else if (preference.getKey().equals(
                context.getResources().getString(R.string.pref_key_backup_photos))) {
            // The summary becomes the label of the chosen value. A value equal to the first entry
            // of autoupload_options_photos_values stores 0 and any other stores 1, matching the
            // index mapping in bindPreference.
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(newValue.toString());
            preference.setSummary(list.getEntries()[index]);

            int photosWhen = (context.getResources().
                    getStringArray(R.array.autoupload_options_photos_values)[0].
                    equals(newValue)) ? 0 : 1;
            autoUploadSettings.setPhotosWhen(photosWhen);
        } else if (preference.getKey().equals(
                context.getResources().getString(R.string.pref_key_backup_videos))) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(newValue.toString());
            preference.setSummary(list.getEntries()[index]);

            // Values index 0 means do not back up and index 1 is selectedNetworkValue. Example:
            // choosing values[1] sets videosWhen 0 with upload on, any other non-zero value sets
            // videosWhen 1, and both paths call notifyVideosWhenChanged after writing.
            String selectedNetworkValue = context.getResources().
                    getStringArray(R.array.autoupload_options_videos_values)[1];
            String doNotBackupValue = context.getResources().
                    getStringArray(R.array.autoupload_options_videos_values)[0];

            if (doNotBackupValue.equals(newValue)) {
                autoUploadSettings.setUploadVideos(false);
                autoUploadSettings.notifyVideosWhenChanged();
            } else {
                int videoWhen = (selectedNetworkValue.equals(newValue)) ? 0 : 1;
                autoUploadSettings.setVideosWhen(videoWhen);
                autoUploadSettings.setUploadVideos(true);
                autoUploadSettings.notifyVideosWhenChanged();
            }
        } else if (preference.getKey().equals(context.getResources().getString(R.string.pref_key_enable_autoupload))) {
            // Turning on without storage permission only requests it and sets the switch to the
            // current grant state, leaving AutoUploadSettings unchanged. Otherwise the flag is
            // stored, UI_AUTO_UPLOAD_ON or UI_AUTO_UPLOAD_OFF is posted, and enabling also sends
            // analytics.
            Boolean newStorageValue = (Boolean) newValue;

            if (newStorageValue && !PermissionManager.isStorageGranted()) {
                android.support.v4.app.ActivityCompat.requestPermissions(context, PermissionGroup.STORAGE.getPermissions(), PermissionManager.REQUEST_PERMISSION_CODE);
                ((CustomSwitchPreference) preference).setChecked(PermissionManager.isStorageGranted());
            } else {
                autoUploadSettings.setAutoUploadEnabled(newStorageValue);
                postEvent(newStorageValue ? BusEvents.UiEvent.UI_AUTO_UPLOAD_ON
                        : BusEvents.UiEvent.UI_AUTO_UPLOAD_OFF, null);
                if (newStorageValue) {
                    AnalyticsTracker.sendAutoUploadStatus();
                    EventTracker.sendEvent("auto_upload_enable");
                }
            }

            // A refresh is requested because the visibility of the auto-upload rows in
            // shouldRemovePreference depends on this flag.
            if (context instanceof SettingsActivity) { // update settings screen
                ((SettingsActivity) context).refreshCurrentScreen();
            }
        } else if (preference.getKey().equals(context.getResources().getString(R.string.pref_key_roaming))) {
            autoUploadSettings.setAllowRoaming((Boolean) newValue);
        } else if (preference.getKey().equals(context.getResources().getString(R.string.pref_key_charging))) {
            autoUploadSettings.setRequireCharging((Boolean) newValue);
        } else if (preference.getKey().equals(context.getResources().getString(R.string.pref_key_all_media))) {
            // Settings are written only on a real change, and setUploadMode receives the same
            // flag.
            boolean selected = (Boolean) newValue;
            if (autoUploadSettings.isAllFolders() != selected) {
                autoUploadSettings.setAllFolders((Boolean) newValue);
                autoUploadSettings.setUploadMode(selected);
                if (context instanceof SettingsActivity) { // update settings screen
                    ((SettingsActivity) context).refreshCurrentScreen();
                }
            }
        } else if (preference.getKey().startsWith("BUCKET_KEY")) {
            // The folder whose path equals the checkbox summary gets the new selected flag, and
            // the whole list is written back. The method returns true even when auto upload is
            // off, in which case nothing is stored.
            if (autoUploadSettings.isAutoUploadEnabled() && !autoUploadSettings.isAllFolders()) {
                ArrayList<UploadItem> folders = autoUploadSettings.getAutoUploadFolders();
                if (folders != null) {
                    for (int i = 0; i < folders.size(); i++) {
                        if (folders.get(i).getPath().equals(preference.getSummary().toString())) {
                            folders.get(i).setSelected((Boolean) newValue);
                            ((CheckBoxPreference) preference).setChecked(folders.get(i).isSelected());
                            break;
                        }
                    }
                    autoUploadSettings.setAutoUploadFolders(folders);
                }
            }
            return true;

        } else if (preference.getKey().equals(context.getResources().getString(R.string.pref_key_usage_data))) {
            // Opting in turns on usage data and crash reporting, clears the analytics opt-out,
            // enables Firebase collection and shows the privacy statement. Opting out reverses
            // those four settings and restarts the app.
            if ((Boolean) newValue) {
                ServiceLocator.get(AppPreferences.class).setUsageDataOnOff(true);
                ServiceLocator.get(AppPreferences.class).setCrashlyticsOnOff(true);
                SMApplication.analyticsTracker.setAppOptOut(false);
                SMApplication.firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                PrivacyStatementDialog.newInstance(context.getResources()
                                .getString(R.string.usage_data_dialog_title),
                        String.format(context.getResources()
                                .getString(R.string.usage_data_dialog_summary),
                                MediaUtils2.getAppLabel(context)),
                        context.getResources().getString(R.string.ok))
                        .show(context.getFragmentManager(), PrivacyStatementDialog.TAG);
            } else {
                ServiceLocator.get(AppPreferences.class).setUsageDataOnOff(false);
                ServiceLocator.get(AppPreferences.class).setCrashlyticsOnOff(false);
                SMApplication.firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                SMApplication.analyticsTracker.setAppOptOut(true);
                MediaUtils2.restartApp(context);
            }
        }
        return true;
    }

    public static boolean isWpaEnabled() {
        AuthType authType = business.appState.getAuthType();
        // A null auth type counts as not WPA.
        return (authType != null) ? authType.equals(AuthType.WPA) : false;
    }

    public static boolean isConnected() {
        // Connection is judged only by sourceHelper.isCumulusAvailable, and every isConnected
        // check in this class goes through it.
        return business.sourceHelper.isCumulusAvailable();
    }

    public static void setDownloadLocation(String location, PreferenceScreen screen) {
        // A null or empty location does nothing.
        if (!TextUtils.isEmpty(location)) {
            // save the new location if it is writable
            if (SecondaryStorageDetector.isWritableDirectory(new File(location).getAbsolutePath())) {
                // The download root folder name is appended unless the last path segment already
                // equals it. Example: base/X becomes base/X/root, while base/X/root stays as it
                // is.
                int lastDivider = location.lastIndexOf("/") + 1;
                if ((lastDivider <= location.length()) &&
                        (!location.substring(lastDivider).equals(StorageFolder.DOWNLOAD_ROOT.getFolderName()))) {
                    location = location + "/" + StorageFolder.DOWNLOAD_ROOT.getFolderName();

                }
                // The new value is stored first, then MediaUtils2 storage, the AppLogger file path
                // and the ProxyLog file are reinitialised in that order.
                settingsStore.setDownloadLocation(location);
                MediaUtils2.initStorage();
                AppLogger.updateLogFilePath();
                ProxyLog.initLogFile();
                if (null != screen) {
                    screen.findPreference(screen.getContext().getResources()
                            .getString(R.string.pref_key_download_location)).setSummary(location);
                }

                // A location on mounted secondary storage hides the transfer manager's status.
                if (SecondaryStorageDetector.isSecondaryStorageMounted()) {
                    if (location.startsWith(SecondaryStorageDetector.getSecondaryStorageDirectory().toString())) {
                        business.transferManager.setStatusVisible(false);
                    }
                }
            } else {
                // An unwritable location shows a long toast on the application context and stores
                // nothing.
                Context context = ServiceLocator.get(SMApplication.class).getApplicationContext();
                Toast.makeText(context, R.string.location_not_writable, Toast.LENGTH_LONG).show();
            }
        }
    }

    private static void setLanguage(Activity activity, String code, String name) {
        // Picking the code and name already stored only shows a toast. Otherwise the pair is
        // stored, the locale is applied to the application context and the app restarts.
        if ((null != settingsStore.getLanguageCode()) && (null != settingsStore.getLanguageName())
                && settingsStore.getLanguageCode().equals(code) && settingsStore.getLanguageName().equals(name)) {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.settings_language_not_changed),
                    Toast.LENGTH_SHORT).show();
        } else {
            settingsStore.setLanguage(code, name);
            Context context = ServiceLocator.get(SMApplication.class).getApplicationContext();
            MediaUtils2.applyLocale(context);
            MediaUtils2.restartApp(activity.getApplicationContext());
        }

        // Analytics are sent on both paths whenever the code is non-empty.
        if (!TextUtils.isEmpty(code)) {
            TrackerHolder trackerHolder = ServiceLocator.get(TrackerHolder.class);
            trackerHolder.getPrimaryTracker().send(new HitBuilders.EventBuilder().setCustomDimension
                    (CustomDimension.SELECTED_LANGUAGE.getValue(), code).build());
            Answers.getInstance().logCustom(new CustomEvent(CustomDimension.SELECTED_LANGUAGE.name())
                    .putCustomAttribute(CustomDimension.SELECTED_LANGUAGE.name(),
                            MediaUtils2.truncateText(code)));
        }
    }

    private static void applyDataProtection(final Context context, final boolean enabled) {
        NetworkType networkType = business.networkMonitor.getNetworkType();
        // With a network, the server check runs asynchronously. Success saves the value again, and
        // failure shows the offline toast on the UI thread, which casts context to Activity, so
        // callers must pass an activity. Without a network the toast shows at once.
        if (networkType != NetworkType.None) {
            /* determine if the server is reachable */
            TaskScheduler.checkServerReachable(new TaskScheduler.ServerCheckCallback() {
                @Override
                public void onServerChecked(boolean success) {
                    if (success) {
                        saveDataProtection(enabled, true);
                    } else {
                        AppLogger.getInstance().logMessage(Level.INFO, "NETWORK ON, SERVER OFF");
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.cirrus_running_offline_warning,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }, true, false);
        } else {
            AppLogger.getInstance().logMessage(Level.INFO, "NETWORK OFF, SERVER ON");
            Toast.makeText(context, R.string.cirrus_running_offline_warning, Toast.LENGTH_LONG).show();
        }
        // Runs on every path, so both the effective value and the user state are stored
        // immediately, before any server check completes.
        saveDataProtection(enabled, true);
    }

    private static void saveDataProtection(boolean enabled, boolean storeUserState) {
        // The effective value is always written. The user state is written only when
        // storeUserState is true, so device-forced changes never overwrite the user's choice.
        settingsStore.setStreamAndDownloadV2(enabled);
        if (storeUserState) {
            settingsStore.setStreamAndDownloadUserStateV2(enabled);
        }
    }

    private static void applyInternalPlayer(PreferenceScreen screen, final boolean enabled) {
        // The player flag is stored first, because setupStreamAndDownload reads it through
        // isStreamAndDownloadDisabled.
        ServiceLocator.get(AppPreferences.class).setUseGoflexPlayer(enabled);
        CheckBoxPreference dataProtectionPref =
                (CheckBoxPreference) screen.findPreference(screen.getContext().getString(R.string.pref_key_dp));
        // Turning the player off forces stream-and-download off and disables its row without
        // touching the user state. Turning it on recomputes the value and stores it as user state
        // too. A missing row is tolerated on both paths.
        if (!enabled) {
            saveDataProtection(false, false);
            if (null != dataProtectionPref) {
                dataProtectionPref.setEnabled(false);
                dataProtectionPref.setChecked(false);
            }
        } else {
            setupStreamAndDownload(dataProtectionPref, true);
        }
    }
}
