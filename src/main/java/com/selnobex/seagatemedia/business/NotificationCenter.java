/*
 * Keeps one alert per NotificationType in a map and pushes the whole set, sorted by level, to the
 * controller's uiStateController after every change. Each update method reads app, connection or
 * device state from the BusinessManager and then either adds the alert (replacing any earlier one
 * of that type) or removes it. Some decisions wait on an asynchronous Internet check and finish
 * inside its callback. All map access and each push to the UI run under one lock, so alerts can be
 * changed from callbacks and other threads. The wrapper methods near the end only forward to these
 * updates.
 */
package com.selnobex.seagatemedia.business;

import android.text.TextUtils;
import android.widget.Toast;

import com.selnobex.autoupload.permission.AutoUploadSettings;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.SettingsStore;
import com.selnobex.seagatemedia.business.connectivity.ConnectionState;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.service.TrackInfo;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.types.AuthType;
import com.selnobex.seagatemedia.businesscommon.types.ChargingState;
import com.selnobex.seagatemedia.businesscommon.types.ExecutionMode;
import com.selnobex.seagatemedia.data.beans.ScannerStatusDetails;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.args.CountArgument;
import com.selnobex.seagatemedia.uicommon.args.FileEntry;
import com.selnobex.seagatemedia.uicommon.args.IndexArgument;
import com.selnobex.seagatemedia.uicommon.args.NameArgument;
import com.selnobex.seagatemedia.uicommon.args.PlaybackArgument;
import com.selnobex.seagatemedia.uicommon.args.RangeArgument;
import com.selnobex.seagatemedia.uicommon.args.RemoteShareDetail;
import com.selnobex.seagatemedia.uicommon.args.SelectionArgument;
import com.selnobex.seagatemedia.uicommon.args.ServiceArgument;
import com.selnobex.seagatemedia.uicommon.args.TimeRangeArgument;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.uicommon.display.ToggleState;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Map keys make each alert type unique: a second add of a type overwrites the first, so its detail
 * argument is always the latest reported one.
 */
public class NotificationCenter {
	private Map<NotificationType, Alert> notifications = new HashMap<NotificationType, Alert>();
	private BusinessManager controller;
	/**
	 * Guards the map and the push to the UI; Java monitors are re-entrant, so add and remove can
	 * call getSortedNotifications while holding it.
	 */
	private Object lock = new Object();
	private final SettingsStore serverApi;
	/**
	 * Set once a blocked auto upload has been shown; while true, updateAutoUploads neither adds
	 * nor removes AUTO_UPLOADS.
	 */
	private boolean autoUploadDismissed;

	/**
	 * The constructor already runs refresh, so the controller's uiStateController,
	 * networkStateManager and appState must be usable when this object is built.
	 */
	public NotificationCenter(BusinessManager controller) {
		this.controller = controller;
		this.serverApi = ServiceLocator.get(SettingsStore.class);
		refresh();
	}

	/**
	 * Drops every alert unless TAPPIN_ENDING is present, then rebuilds only the rate-app and
	 * features-tour alerts. Other types stay gone until their own update methods run again. If
	 * TAPPIN_ENDING is present, the map is kept whole.
	 */
	public void refreshNotifications() {
		synchronized (lock) {
			if (!notifications.containsKey(NotificationType.TAPPIN_ENDING)) {
				notifications.clear();
			}
			refresh();
			controller.uiStateController.updateNotifications(getSortedNotifications());
		}
	}

	/**
	 * updateRateApp may finish later in an Internet-check callback, so RATE_APP can appear after
	 * this returns.
	 */
	public void refresh() {
		updateRateApp(false);
		updateFeaturesTour();
	}

	/**
	 * The tour's alert stays until a tour has been taken to its end (the intro-slides flag that
	 * GettingStartedActivity sets).
	 */
	public void updateFeaturesTour() {
		// The alert stays while getPushEnabled returns false and is removed once it returns true.
		if (!serverApi.getPushEnabled()) {
			addNotification(new Alert(NotificationType.FEATURES_TOUR));
		} else {
			removeNotification(NotificationType.FEATURES_TOUR);
		}
	}

	/**
	 * The copy lets the UI hold the list while the map keeps changing after the lock is released.
	 */
	private List<Alert> getSortedNotifications() {
		synchronized (lock) {
			ArrayList<Alert> sortedNotifications = new ArrayList<Alert>(notifications.values());
			Collections.sort(sortedNotifications, new Comparator<Alert>() {

				@Override
				public int compare(Alert object1, Alert object2) {
					return compareNotifications(object1, object2);
				}

				public int compareNotifications(Alert n1, Alert n2) {
					// Lower level values come first. Collections.sort is stable, so alerts with
					// equal levels keep the HashMap's iteration order, which is not defined.
					return n1.getLevel().getLevel() < n2.getLevel().getLevel() ? -1 : n1.getLevel().getLevel() > n2.getLevel().getLevel() ? 1 : 0;
				}
			});
			return sortedNotifications;
		}
	}

	public void addNotification(Alert notification) {
		synchronized (lock) {
			notifications.put(notification.getType(), notification);
			controller.uiStateController.updateNotifications(getSortedNotifications());
		}
	}

	public void removeNotification(NotificationType type) {
		synchronized (lock) {
			notifications.remove(type);
			controller.uiStateController.updateNotifications(getSortedNotifications());
		}
	}

	/**
	 * Every type is removed before one push, so the UI sees a single update instead of one per
	 * type.
	 */
	public void removeNotifications(List<NotificationType> types) {
		synchronized (lock) {
			for (NotificationType type : types) {
				notifications.remove(type);
			}
			controller.uiStateController.updateNotifications(getSortedNotifications());
		}
	}

	public void updateBatteryLow() {
        // Only discharging counts. Any other charging state removes the alert.
        if (controller.appState.getChargingState() == ChargingState.DISCHARGING) { // on battery power
			// At 20 percent or less the alert is (re)added with the current level. Above 20 while
			// discharging, nothing is changed, so an alert added earlier remains.
			if (controller.appState.getBatteryLevel() <= 20) {
				Alert notification = new Alert(NotificationType.BATTERY_LOW, new IndexArgument(controller.appState.getBatteryLevel()));
				addNotification(notification);
			}
		} else {
			removeNotification(NotificationType.BATTERY_LOW);
		}
	}

	public void updateBuildingMediaLibrary() {
		ScannerStatusDetails scannerStatusDetails = controller.appState.getScannerStatus();
		// A null status or progress of 100 or more removes the alert. For example, progress 42
		// shows the alert with a count of 42.
		if (scannerStatusDetails != null && (scannerStatusDetails.getProgress() < 100)) {
			Alert notification = new Alert(NotificationType.BUILDING_MEDIA_LIBRARY, new CountArgument(scannerStatusDetails.getProgress()));
			addNotification(notification);
		} else {
			removeNotification(NotificationType.BUILDING_MEDIA_LIBRARY);
		}
	}

	public void updateTelemetry() {
		ToggleState toggleState = controller.appState.getTelemetryState();
		// Only NOT_INITIALIZED adds the alert. A null state or any other value removes it.
		if (toggleState != null && toggleState == ToggleState.NOT_INITIALIZED) {
			Alert notification = new Alert(NotificationType.TELEMETRY);
			addNotification(notification);
		} else {
			removeNotification(NotificationType.TELEMETRY);
		}
	}

	public void updateDownloads(boolean status, long completed, long total) {
		// The total is passed first, then the completed amount. Every call replaces the DOWNLOADS
		// alert and never removes it; clearTransferNotifications does that.
		RangeArgument detail = new RangeArgument(total, completed);
		Alert notification = new Alert(NotificationType.DOWNLOADS, detail);
		addNotification(notification);
	}

	public void updateUploads(boolean status, long remaining, long total) {
		// Same argument order as downloads: total, then remaining.
		final TimeRangeArgument detail = new TimeRangeArgument(total, remaining);

		final Alert notification = new Alert(NotificationType.UPLOADS, detail);
		addNotification(notification);
	}

	public void updateAutoUploads(boolean status, long remaining, long total) {
		// Define additional flags and reset alert dismiss flag
		AutoUploadSettings autoUploadSettings = controller.businessLogicMisc.getAutoUploadSettings();
		final boolean enabled = autoUploadSettings.isAutoUploadEnabled();
		// Blocked means neither photo nor video upload may start now. One allowed kind is enough
		// to count as not blocked.
		final boolean blocked = !autoUploadSettings.canStartPhotoUpload(controller.getContext(), false) && !autoUploadSettings.canStartVideoUpload(controller.getContext(), false);
		// Trace: status true and not blocked clears the dismiss flag. Blocked zeroes both counts,
		// whatever the status.
		if (status && !blocked) {
			// Transfer ongoing: show the alert again
			autoUploadDismissed = false;
		} else if (blocked) {
			// Transfer blocked: report no progress
			remaining = 0;
			total = 0;
		}

		// A blocked, enabled upload shows a 0-of-0 alert once and sets the flag. Later calls then
		// leave the map alone until an active, unblocked transfer clears the flag.
		if (!autoUploadDismissed) {
			if (enabled) {
				if (blocked) {
					// Dismiss alert after transfer has been blocked
					autoUploadDismissed = true;
				}
				final TimeRangeArgument detail = new TimeRangeArgument(total, remaining);
				final Alert notification = new Alert(NotificationType.AUTO_UPLOADS, detail);
				addNotification(notification);
			} else {
				removeNotification(NotificationType.AUTO_UPLOADS);
			}
		}
	}

	/**
	 * The alert is present exactly while the flag passed in is true.
	 */
	public void updateSdCardAvailable(boolean isDetected) {
		if (isDetected) {
			final Alert notification = new Alert(NotificationType.SDCARD_AVAILABLE);
			addNotification(notification);
		} else {
			removeNotification(NotificationType.SDCARD_AVAILABLE);
		}
	}

	public void updateFileOperations(boolean status, long done, long total, BatchFile.BatchAction batchAction, long numFilesDone, long numFilesTotal,
			boolean transitioning) {
		// The detail carries both byte totals and file counts, plus the transitioning flag, in
		// that order after the action.
		PlaybackArgument detail = new PlaybackArgument(batchAction, total, done, numFilesDone, numFilesTotal, transitioning);
		Alert notification = new Alert(NotificationType.FILE_OPERATIONS, detail);
		addNotification(notification);
	}

	/**
	 * Sorts partitions into a "full" list (under 1 GiB free) and a "low" list (10 percent free or
	 * less, but at least 1 GiB), then shows one alert for each non-empty list.
	 */
	public void updateServerDiskSpace() {
		List<PartitionInfo> partitions = controller.appState.getPartitions();
		final List<FileEntry> lowDiskSpacePartitions = new ArrayList<FileEntry>();
		final List<FileEntry> fullDiskSpacePartitions = new ArrayList<FileEntry>();

		if (partitions != null) {
			// bytes free and total across all partitions
			long bytesFree = 0;
			long bytesTotal = 0;

			// indicate whether the system partition has little or no space left
			boolean existsLittleSpacePartition = false;
			boolean existsNoSpacePartition = false;

			// The loop order matters: a non-system partition with low space joins the low list
			// only if a low system partition came earlier in the list.
			for (PartitionInfo t : partitions) {
				bytesFree += t.getFree();
				bytesTotal += t.getTotal();

				long total = t.getTotal();
				long free = t.getFree();
				// percentage of free space
				float fPercentage = total > 0 ? ((float) free * 100.0f / (float) total) : 0.0f;

				// partition "1" is treated as the system partition
				boolean isSystem = (!TextUtils.isEmpty(t.getPartition()) && ((t.getPartition().equalsIgnoreCase("1"))));
				FileEntry entry = new FileEntry(t.getPartition(), t.getTotal(), t.getFree(), t.getPercentUsed(), isSystem);
				// is there is too little free space, i.e. less than 1GB, then it is really not nice
				if (free < 1073741824L)
                {
					// A full system partition sets only existsLittleSpacePartition. It does not
					// set existsNoSpacePartition, so user partitions after it are not counted as
					// low.
					if (isSystem) {
						existsLittleSpacePartition = true;
					}
					// remember all partitions that have too little free space
					fullDiskSpacePartitions.add(entry);
				} else if (fPercentage < 10.0f) {

					// user partitions count only once the system partition was found
					if (isSystem) {
						existsNoSpacePartition = true;
						lowDiskSpacePartitions.add(entry);
					} else {
						if (existsNoSpacePartition)
                        {
							lowDiskSpacePartitions.add(entry);
						}
					}
				}
			}
			// The detail carries the sums of free and total bytes over every partition, not just
			// the listed ones. The selected flag tells whether the system partition is among them.
			if (fullDiskSpacePartitions.size() > 0) {
				SelectionArgument detail = new SelectionArgument(bytesFree, bytesTotal);
				detail.setItems(fullDiskSpacePartitions);
				detail.setSelected(existsLittleSpacePartition);

				Alert notification = new Alert(NotificationType.SERVER_DISK_FULL, detail);
				addNotification(notification);
			} else {
				removeNotification(NotificationType.SERVER_DISK_FULL);
			}

			// The low list can only be non-empty once the system flag is set, so the second test
			// repeats the first in effect.
			if (lowDiskSpacePartitions.size() > 0 && existsNoSpacePartition) {
				SelectionArgument detail = new SelectionArgument(bytesFree, bytesTotal);
				detail.setItems(lowDiskSpacePartitions);
				detail.setSelected(existsNoSpacePartition);

				Alert notification = new Alert(NotificationType.SERVER_LOW_DISK_SPACE, detail);
				addNotification(notification);
			} else {
				removeNotification(NotificationType.SERVER_LOW_DISK_SPACE);
			}
		} else {
			removeNotification(NotificationType.SERVER_LOW_DISK_SPACE);
			removeNotification(NotificationType.SERVER_DISK_FULL);
		}
	}

	public void updatePassThrough(boolean isIdle) {
		if (isIdle) {
			if (controller.networkStateManager.isOnline()) {
				// The alert needs an idle state, an online network and a UPnP device that is
				// neither NAS nor QuickSilver. Any other device type, or no device, removes it.
				if (controller.networkStateManager.getDevice() instanceof UPnPDevice && !((UPnPDevice) controller.networkStateManager.getDevice()).isNas() && !((UPnPDevice) controller.networkStateManager.getDevice()).isQuickSilver()) {
					final Alert notification = new Alert(NotificationType.PASS_THROUGH);
					addNotification(notification);
				} else {
					removeNotification(NotificationType.PASS_THROUGH);
				}
			} else {
				removeNotification(NotificationType.PASS_THROUGH);
			}
		} else {
			removeNotification(NotificationType.PASS_THROUGH);
		}
	}

	public void updateMobileTransfersPermission(boolean isRestricted) {
		if (isRestricted) {
			final Alert notification = new Alert(NotificationType.MOBILE_TRANSFERS_PERMISSION);
			addNotification(notification);
		} else {
			removeNotification(NotificationType.MOBILE_TRANSFERS_PERMISSION);
		}
	}

	public void updateDeviceSecurity() {
		AuthType executionMode = controller.appState.getAuthType();
		// Shown only when authentication is NONE and the firmware is neither Cumulus nor a Seagate
		// NAS. A null auth type removes it.
		if (executionMode != null && (executionMode.equals(AuthType.NONE)) && !FirmwareManager.isCumulus() && !FirmwareManager.isSeagateNas()) {
			Alert notification = new Alert(NotificationType.DEVICE_SECURITY);
			addNotification(notification);
		} else {
			removeNotification(NotificationType.DEVICE_SECURITY);
		}
	}

	public void updateConnectToInternet() {
		final ExecutionMode executionMode = controller.appState.getExecutionMode();
		// This is true when networkStateManager is not online. The tile shows only in SINGLE mode then,
		// named after the current server.
		final boolean connectedToWiFi = !controller.networkStateManager.isOnline();
		final Device2 server = controller.appState.getServer();

		// The server is dereferenced for its name only on this branch, so showConnected checks it
		// for null before calling.
		if (executionMode != null && executionMode == ExecutionMode.SINGLE && connectedToWiFi) {
			Alert notification = new Alert(NotificationType.CONNECT_TO_INTERNET, new NameArgument(server.getName()));
			addNotification(notification);
		} else {
			removeNotification(NotificationType.CONNECT_TO_INTERNET);
		}
	}

	public void updateServerUnreachable() {
		// Unreachable and zombie exclude each other: entering one state removes the other's alert
		// before adding its own.
		if (controller.connectionStateMachine.getConnectionState() == ConnectionState.SERVER_UNREACHABLE) {
			removeNotification(NotificationType.SERVER_ZOMBIE);
			addNotification(new Alert(NotificationType.SERVER_UNREACHABLE));
		} else {
			removeNotification(NotificationType.SERVER_UNREACHABLE);
		}
	}

	public void updateServerZombie() {
		if (controller.connectionStateMachine.getConnectionState() == ConnectionState.SERVER_IS_ZOMBIE) {
			removeNotification(NotificationType.SERVER_UNREACHABLE);
			addNotification(new Alert(NotificationType.SERVER_ZOMBIE));
		} else {
			removeNotification(NotificationType.SERVER_ZOMBIE);
		}
	}

	public void updateNetworkConnectionLost() {
		// Unlike the two server states, this alert does not remove either of them.
		if (controller.connectionStateMachine.getConnectionState() == ConnectionState.NETWORK_CONNECTION_LOST) {
			addNotification(new Alert(NotificationType.NETWORK_CONNECTION_LOST));
		} else {
			removeNotification(NotificationType.NETWORK_CONNECTION_LOST);
		}
	}

	public void updateSetupClouds(final boolean isIgnored) {
		// The decision waits for the Internet check and runs in its callback, so the alert changes
		// after this method returns. isIgnored is final so the callback can use it.
		controller.networkStateManager.checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {
			@Override
			public void onInternetVerified(InternetAvailability arg1) {
				ExecutionMode mode = controller.appState.getExecutionMode();
				// Not ignored, plus either Internet access or CONCURRENT mode, shows the alert.
				// Concurrent mode shows it even without Internet.
				if (!isIgnored && (arg1 == InternetAvailability.INTERNET_AVAILABLE || (mode != null && mode == ExecutionMode.CONCURRENT))) {
					addNotification(new Alert(NotificationType.SETUP_CLOUDS));
				} else {
					removeNotification(NotificationType.SETUP_CLOUDS);
				}
			}
		});

	}

	public void updateFirmwareUpdateAvailable(boolean showNotification) {
		// This local controller, taken from the ServiceLocator, hides the field inside this
		// method.
		final BusinessManager controller = ServiceLocator.get(BusinessManager.class);
		controller.appState.getExecutionMode();

		// NONE always removes the alert. The five listed update kinds follow showNotification. Any
		// other update kind leaves the current alert untouched.
		switch (FirmwareManager.getUpdateType()) {
			case NONE:
				removeNotification(NotificationType.FW_UPDATE_AVAILABLE);

				break;
			case TO_LATEST_SATELLITE:
			case TO_A_NEWER_PHOENIX:
			case TO_A_NEWER_LACIE_FUEL:
			case TO_A_NEWER_GEMINI:
			case TO_A_NEWER_SPY_GLASS:
				if (showNotification) {
					Alert notification = new Alert(NotificationType.FW_UPDATE_AVAILABLE);
					addNotification(notification);
				} else {
					removeNotification(NotificationType.FW_UPDATE_AVAILABLE);
				}
				break;
			default:
				break;
		}
	}

	public void updateFirmwareUpdateReady(boolean isReady) {
		if (isReady) {
			Alert notification = new Alert(NotificationType.FW_UPDATE_READY);
			addNotification(notification);
		} else {
			removeNotification(NotificationType.FW_UPDATE_READY);
		}
	}

	public void updateSetupRemoteAccess() {
		// The choice is made in the Internet-check callback, as in updateSetupClouds.
		controller.networkStateManager.checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {

			@Override
			public void onInternetVerified(InternetAvailability arg1) {
				boolean isUpnPDevice = controller.networkStateManager.getDevice() instanceof UPnPDevice;
				boolean shouldAddNasNotification = isUpnPDevice && ((UPnPDevice) controller.networkStateManager.getDevice()).isNas() && !controller.sourceHelper.hasNasRemoteAccess();
				boolean shouldAddQuickSilverNotification = isUpnPDevice && ((UPnPDevice) controller.networkStateManager.getDevice()).isQuickSilver() && !controller.sourceHelper.hasQuickSilverRemoteAccess();
				// Needs Internet, a UPnP NAS or QuickSilver device that lacks its own kind of
				// remote access, and getRated returning false.
				if (InternetAvailability.INTERNET_AVAILABLE == arg1 && (shouldAddNasNotification || shouldAddQuickSilverNotification) && !serverApi.getRated()) {
					final Alert notification = new Alert(NotificationType.SETUP_REMOTE_ACCESS);
					addNotification(notification);
				} else {
					removeNotification(NotificationType.SETUP_REMOTE_ACCESS);
				}
			}
		});
	}

	public void updateRateApp(boolean isRated) {
		// Rating posts CMD_RATE_APP and removes the alert at once, without any network check.
		if (isRated) {
			controller.uiStateController.postCommand(BusEvents.UiCommand.CMD_RATE_APP, null);
			removeNotification(NotificationType.RATE_APP);
		} else if (ServiceLocator.get(AppPreferences.class).isRateAppActivated()) {
			controller.networkStateManager.checkInternetAccess(new InternetAccessDetector.InternetAccessListener() {
				@Override
				public void onInternetVerified(InternetAvailability access) {
					if (access == InternetAvailability.INTERNET_AVAILABLE) {
						addNotification(new Alert(NotificationType.RATE_APP));
					} else {
						removeNotification(NotificationType.RATE_APP);
					}
				}
			});
		}

	}

	public void updateNowPlaying(boolean isPlaying, boolean available, TrackInfo track) {
		// Stopping playback removes the alert. While playing, each call replaces it with the
		// current track and availability.
		if (isPlaying) {
			ServiceArgument detail = new ServiceArgument(available, track);
			Alert notification = new Alert(NotificationType.NOW_PLAYING, detail);
			addNotification(notification);
		} else {
			removeNotification(NotificationType.NOW_PLAYING);
		}
	}

	public void updateGettingStartedAutoUpload() {
		if (controller.connectionStateMachine.getConnectionState() == ConnectionState.CONNECTED_TO_A_SERVER) {
			// Three conditions must all hold: a connected server, firmware or source support for
			// auto upload, and neither the tutorial shown nor auto upload already enabled. Any
			// failing condition removes the alert.
			if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW) || controller.sourceHelper.supportsAutoUpload() || controller.sourceHelper.supportsRemoteAutoUpload()) {
				if (!serverApi.getTutorialShown() && !controller.businessLogicMisc.getAutoUploadSettings().isAutoUploadEnabled()) {
					final Alert detail = new Alert(NotificationType.GETTING_STARTED_AUTO_UPLOAD);
					addNotification(detail);
				} else {
					removeNotification(NotificationType.GETTING_STARTED_AUTO_UPLOAD);
				}
			} else {
				removeNotification(NotificationType.GETTING_STARTED_AUTO_UPLOAD);
			}
		} else {
			removeNotification(NotificationType.GETTING_STARTED_AUTO_UPLOAD);
		}
	}

	public void updateFileBrowser() {

		// Once the preference is set to true this tile does not appear again.

		boolean isRemoteSharePrefOn = false;

		// The preference is read only when the key exists; a missing key counts as false, so the
		// tile can still appear.
		if (ServiceLocator.get(PreferenceStore.class).contains("file_browser_share_pref")) {
			isRemoteSharePrefOn = ServiceLocator.get(PreferenceStore.class).getBoolean("file_browser_share_pref", false);
		}

		if (controller.sourceHelper.isFileBrowserAvailable() && !isRemoteSharePrefOn) {
			addNotification(new Alert(NotificationType.FILE_BROWSER));
			AppLogger.getInstance().log(NotificationCenter.class.getSimpleName(), Level.INFO, "add Filebrowser notification");
		} else {
			removeNotification(NotificationType.FILE_BROWSER);
			AppLogger.getInstance().log(NotificationCenter.class.getSimpleName(), Level.INFO, "remove Filebrowser notification");
			// The web board alert is re-evaluated only on this branch, so it is not updated while
			// the file browser tile is shown.
			updateWebBoard();
		}
	}

	public void updateWebBoard() {
		if (controller.sourceHelper.isWebBoardAvailable()) {
			addNotification(new Alert(NotificationType.WEB_BOARD));
		} else {
			removeNotification(NotificationType.WEB_BOARD);
		}
	}

	/**
	 * Each call replaces the alert with the latest count and owner id.
	 */
	public void updateRemoteShareFilesReady(int count, int ownerId) {
		RemoteShareDetail ready = new RemoteShareDetail(count, ownerId);
		final Alert alert = new Alert(NotificationType.REMOTE_SHARE_FILES_READY, ready);
		addNotification(alert);

		// The toast is shown only when a screen is current; the screen is fetched again inside the
		// runnable when it runs on the UI thread.
		if (BaseActivity.getCurrentScreen()!= null) {
			BaseActivity.getCurrentScreen().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(BaseActivity.getCurrentScreen(), BaseActivity.getCurrentScreen().getText(R.string.share_ready), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public void updateIncomingShareAvailable(boolean wifiDisconnected) {
		// The flag is inverted: the alert shows while Wi-Fi is still connected.
		if (!wifiDisconnected) {
			final Alert alert = new Alert(NotificationType.INCOMING_SHARE_AVAILABLE);
			addNotification(alert);
		} else {
			removeNotification(NotificationType.INCOMING_SHARE_AVAILABLE);
		}
	}

	public void addWifiOnStandby() {
		addNotification(new Alert(NotificationType.WIFI_ON_STANDBY));
	}

	public void removeWifiOnStandby() {
		removeNotification(NotificationType.WIFI_ON_STANDBY);
	}

	/*
	 * States that the transfer and share code reports.
	 */
	private boolean processing;
	private boolean enabled = true;
	private boolean incomingShareActive = true;

	/**
	 * Adds a detail-less alert of any type, replacing one with a detail if present.
	 */
	public void postNotification(NotificationType type) {
		addNotification(new Alert(type));
	}

	/**
	 * The transfer counts changed: the notification list is drawn again.
	 */
	public void refreshTaskCount() {
		// Goes through refreshNotifications, so it also drops most alerts, as that method does.
		refreshNotifications();
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setIncomingShareActive(boolean active) {
		this.incomingShareActive = active;
	}

	/**
	 * Four separate removals give the UI four pushes; removeNotifications would give one.
	 */
	public void clearTransferNotifications() {
		removeNotification(NotificationType.DOWNLOADS);
		removeNotification(NotificationType.UPLOADS);
		removeNotification(NotificationType.AUTO_UPLOADS);
		removeNotification(NotificationType.FILE_OPERATIONS);
	}

	public void clearConnectivityNotifications() {
		removeNotifications(new ArrayList<NotificationType>(Arrays.asList(NotificationType.NETWORK_CONNECTION_LOST, NotificationType.SERVER_UNREACHABLE, NotificationType.SERVER_ZOMBIE)));
	}

	/**
	 * One push removes all overview types. Transfer, connectivity, SD card, share and Wi-Fi
	 * standby alerts are not in this list and stay.
	 */
	public void clearOverviewNotifications() {
		removeNotifications(new ArrayList<NotificationType>(Arrays.asList(NotificationType.BATTERY_LOW, NotificationType.BUILDING_MEDIA_LIBRARY, NotificationType.DEVICE_SECURITY, NotificationType.FEATURES_TOUR,
				NotificationType.GETTING_STARTED, NotificationType.GETTING_STARTED_AUTO_UPLOAD, NotificationType.SERVER_LOW_DISK_SPACE, NotificationType.SERVER_DISK_FULL, NotificationType.PASS_THROUGH, NotificationType.RATE_APP,
				NotificationType.SETUP_CLOUDS, NotificationType.SETUP_REMOTE_ACCESS, NotificationType.CONNECT_TO_INTERNET, NotificationType.FW_UPDATE_AVAILABLE,
                NotificationType.TELEMETRY,  NotificationType.NOW_PLAYING, NotificationType.FILE_BROWSER, NotificationType.FW_UPDATE_AVAILABLE, NotificationType.FW_UPDATE_READY, NotificationType.WEB_BOARD)));
	}

	// ==============================
	// Names under which the connection code (states, start-up tasks, dialogs) calls this
	// centre; each passes on to the alert update it stands for.
	// ==============================

	public void setNotification(NotificationType type) {
		addNotification(new Alert(type));
	}

	public void onServerUnreachable() {
		updateServerUnreachable();
	}

	/** After a connection is made: the drive may need to be joined to the Internet. */
	public void showConnected() {
		// The Internet tile is named after the drive: with none left (a dropped connection) it goes.
		if (controller.appState.getServer() != null) {
			updateConnectToInternet();
		} else {
			removeNotification(NotificationType.CONNECT_TO_INTERNET);
		}
	}

	public void refreshFiles() {
		refreshNotifications();
	}

	/**
	 * Leaves every non-transfer alert in place.
	 */
	public void clearFileSelection() {
		clearTransferNotifications();
	}

	public void stopFileUpdates() {
		clearTransferNotifications();
	}

	/**
	 * resetFiles, resetFileView and stopAll all clear the same overview list.
	 */
	public void resetFiles() {
		clearOverviewNotifications();
	}

	public void resetFileView() {
		clearOverviewNotifications();
	}

	public void stopAll() {
		clearOverviewNotifications();
	}

	public void reloadCurrentFolder() {
		updateFileBrowser();
	}

	public void onScannerStatusChanged() {
		updateBuildingMediaLibrary();
	}

	public void onDatabaseInfoChanged() {
		updateBuildingMediaLibrary();
	}

	public void onPartitionsChanged() {
		updateServerDiskSpace();
	}

	public void refreshStorageInfo() {
		updateServerDiskSpace();
	}

	public void onTelemetryStateChanged() {
		updateTelemetry();
	}

	public void setPassThroughWarningEnabled(boolean enabled) {
		updatePassThrough(enabled);
	}

	/** A drive that shares its Internet connection (concurrent mode) shows the pass-through alert. */
	public void setConcurrentMode(boolean concurrent) {
		// The concurrent flag is used as the idle flag, so the other pass-through conditions
		// (online, plain UPnP device) still apply.
		updatePassThrough(concurrent);
	}

	public void setResumePending(boolean pending) {
		// A pending resume is treated as restricted: true shows the permission alert.
		updateMobileTransfersPermission(pending);
	}

	public void setMobileTransfersAllowed(boolean allowed) {
		// Inverted: mobile transfers not allowed shows the alert.
		updateMobileTransfersPermission(!allowed);
	}

	/**
	 * Plain flags kept outside the alert map; setting them does not change alerts or push anything
	 * to the UI.
	 */
	private boolean fileListingEnabled;
	private boolean selectionMode;

	public void setFileListingEnabled(boolean enabled) {
		fileListingEnabled = enabled;
	}

	public boolean isFileListingEnabled() {
		return fileListingEnabled;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}
}
