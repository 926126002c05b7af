/*
 * Starts scans by building a scan configuration for the current network on a background thread and
 * passing it in a Bundle to ScanService.scheduleJob; network changes are forwarded the same way. A
 * static lock orders replacing the running task against the task's cancel check and send. The
 * bound flag turns true on the first sent configuration and is cleared on disconnect, which also
 * cancels the tagged scan jobs.
 */
package com.selnobex.seagatemedia.business;

import android.os.Bundle;

import com.selnobex.seagatemedia.business.service.discovery.DeviceSource;
import com.selnobex.seagatemedia.business.service.discovery.ScanResult;
import com.selnobex.seagatemedia.business.service.discovery.ScanService;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkBroadcastReceiver;
import com.selnobex.seagatemedia.network.NetworkEvent;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ScanServiceConnector implements NetworkBroadcastReceiver.NetworkChangeListener {
 
	/**
	 * Static, so it is shared by every instance; it guards scanTask and the check-then-send step
	 * in ScanTask.run.
	 */
	private static final Object lock = new Object();
	private BusinessManager appContext;

	private ScanTask scanTask;
	/**
	 * Volatile because ScanTask sets it on its own thread while other threads read it without the
	 * lock.
	 */
	private volatile boolean bound;

	public ScanServiceConnector(BusinessManager appContext) {
		this.appContext = appContext;
		// Registered here, so network events are dispatched from construction on.
		this.appContext.networkMonitor.addNetworkChangeListener(this);
	}

	public boolean isBound() {
		return bound;
	}

	public void connectToScanService() {

		synchronized (lock) {
			try {
				// The old task is flagged before a new one starts; it checks the flag under the same
				// lock before sending, so only a task that has already sent its config is not undone.
				if (scanTask != null) {
					scanTask.cancel();
					scanTask.interrupt();
				}
				scanTask = new ScanTask();
				scanTask.start();
			} catch (Exception ex) {
				AppLogger.getInstance().log(Level.WARNING, "SG_SCAN connectToScanServiceDefaultConfig Error: ", ex);
			}
		}
	}

	public void disconnectFromScanService() {
		AppLogger.getInstance().log(Level.WARNING, "SG_SCAN disconnectFromScanService");

		// bound becomes true only after a config has been sent; before that, disconnecting cancels
		// the pending task and logs.
		synchronized (lock) {
			if (scanTask != null) {
				scanTask.cancel();
			}
		}
		if (isBound()) {
			if (bound) {
				AppLogger.getInstance().log(Level.WARNING, "SG_SCAN - disconnect - ScanService was bound");
				bound = false;
                com.evernote.android.job.JobManager.instance().cancelAllForTag("seagate_scanning_tag");
			} else {
				AppLogger.getInstance().log(Level.WARNING, "SG_SCAN - disconnect - ScanService not bound");
			}
		}
	}

	private class ScanTask extends Thread {
		/**
		 * Volatile because cancel runs on the caller's thread; run also reads it under the lock.
		 */
		volatile boolean canceled;

		public void run() {
			AppLogger.getInstance().log(Level.WARNING, "SG_SCAN connectToScanServiceDefaultConfig");
			// Built before taking the lock, so preference loading does not hold up connect or
			// disconnect.
			final ScanResult config = buildDefaultScanConfig();
			synchronized (lock) {
				if (canceled) {
					AppLogger.getInstance().log(Level.INFO, "SG_SCAN connectToScanServiceDefaultConfig canceled for default config");
					return;
				}
				sendScanConfig(config);
			}

		}

		public void cancel() {
			canceled = true;
		}
	}

	/**
	 * Only called from ScanTask.run while holding the lock; bound is set before the bundle is
	 * dispatched.
	 */
	private void sendScanConfig(ScanResult config) {
		if (!bound) {
			bound = true;
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("scan_config", config);
		dispatchToService(bundle);
	}

	@Override
	public void onNetworkChangeListener(NetworkType type, NetworkEvent event, Bundle args) {
		AppLogger.getInstance().log(Level.WARNING, "SG_SCAN BLS NetworkType: " + type);
		AppLogger.getInstance().log(Level.WARNING, "SG_SCAN BLS NetworkEvent: " + event);
		Bundle bundle = new Bundle();
		bundle.putSerializable("event_network_type", type);
		bundle.putSerializable("event_network_state", event);
		dispatchToService(bundle);
	}

	public void dispatchToService(Bundle bundle) {
		AppLogger.getInstance().log(Level.WARNING, "SG_SCAN dispatch intent and bundle through startService");
		ScanService.scheduleJob(bundle);
	}

	/**
	 * For WiFi with no saved devices and both WAN sources off, sources are LAN_OLD_UPNP, LAN_JMDNS
	 * and LAN_CUMULUS, with the three-argument ScanResult; any non-WiFi, non-Mobile type yields an
	 * empty list.
	 */
	public ScanResult buildDefaultScanConfig() {
		final String essid = appContext.networkMonitor.getCurrentSsid();
		NetworkType networkType = appContext.networkMonitor.getNetworkType();
		List<DeviceSource> enabledSources = new ArrayList<DeviceSource>();
		List<Device2> bufferHistory = new ArrayList<Device2>();

		boolean hasHistory = false;
		AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Default ScanConfig for network type: " + networkType);

		switch (networkType) {

		case WiFi:
			enabledSources.add(DeviceSource.LAN_OLD_UPNP);
			enabledSources.add(DeviceSource.LAN_JMDNS);

			enabledSources.add(DeviceSource.LAN_CUMULUS);

			List<UPnPDevice> newHistory = ServiceLocator.get(AppPreferences.class).loadManualUpnpDevices(essid);
			
			/* If current history */
			bufferHistory.addAll(ServiceLocator.get(AppPreferences.class).loadHistoryUpnpDevices(essid));
			// Saved history devices come first, then manual ones; duplicates are not removed.
			bufferHistory.addAll(newHistory);

			// LAN_HISTORY is enabled, and the history passed on, only if either list had entries.
			if (bufferHistory.size() > 0) {
				hasHistory = true;
				enabledSources.add(DeviceSource.LAN_HISTORY);
			}

			if (appContext.sourceHelper.isTappinEnabled()) {
				enabledSources.add(DeviceSource.WAN_TAPPIN);
			}

			if (appContext.sourceHelper.isCumulusWanEnabled()) {
				enabledSources.add(DeviceSource.WAN_CUMULUS);
			}

			break;

		case Mobile:

			// On mobile only WAN sources are possible, and none when the wifi-only setting is on.
			if (!appContext.networkStateManager.isWifiOnly()) {
				if (appContext.sourceHelper.isTappinEnabled()) {
					enabledSources.add(DeviceSource.WAN_TAPPIN);
				}

				if (appContext.sourceHelper.isCumulusWanEnabled()) {
					enabledSources.add(DeviceSource.WAN_CUMULUS);
				}
			}

			break;

		default:
			break;

		}

		if (hasHistory) {
			return new ScanResult(essid, networkType, enabledSources, bufferHistory);
		} else {
			return new ScanResult(essid, networkType, enabledSources);
		}

	}

	/**
	 * isActive and isRunning both mirror bound, same as isBound.
	 */
	public boolean isActive() {
		return bound;
	}

	public boolean isRunning() {
		return bound;
	}

	public void start() {
		connectToScanService();
	}

	public void stop() {
		disconnectFromScanService();
	}
}
