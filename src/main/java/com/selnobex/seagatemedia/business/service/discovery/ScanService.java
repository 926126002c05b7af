/*
 * Runs device discovery as a scheduled background job. scheduleJob queues a run that carries a
 * Bundle; each run lazily builds one ScanManager, registers the business layer's network state
 * manager as a scan listener, and then reads the Bundle. A Bundle holding both a network type and
 * a network event is treated as a connectivity change, which either reapplies the scan config or
 * stops all providers. Any other Bundle is read only for a scan config. A ScanResult config goes
 * to ScanManager.setScanConfig, which starts the providers whose source is listed and stops the
 * rest.
 */
package com.selnobex.seagatemedia.business.service.discovery;

import android.content.Context;
import android.os.Bundle;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.NetworkEvent;
import com.selnobex.seagatemedia.network.NetworkType;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

public class ScanService extends Job {

    private ScanManager scanManager;
    BusinessManager businessManager;

    @Override
    protected Result onRunJob(Params params) {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService onRunJob");
        // Order matters: applyScanSettings and every handler check scanManager, so it must exist
        // before they run; the job reports SUCCESS whatever the handlers did.
        initScanManager(getContext());
        applyScanSettings();
        handleIntent(params.getTransientExtras());
        return Result.SUCCESS;
    }

    /**
     * Schedules one run 1 to 4 seconds out, retried with a linear 10 s backoff, and requires any
     * network connection; setUpdateCurrent replaces a pending job with the same tag, so only the
     * latest Bundle is delivered.
     */
    public static void scheduleJob(Bundle bundle) {

        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService scheduleAdvancedJob");

        (new JobRequest.Builder("seagate_scanning_tag"))
                .setExecutionWindow(1_000L, 4_000L)
                .setBackoffCriteria(10_000L, JobRequest.BackoffPolicy.LINEAR)
                .setRequiresCharging(false)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .setTransientExtras(bundle)
                .setRequirementsEnforced(true)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    /**
     * Creates the manager only on the first run of this instance; later calls keep the existing
     * manager and its providers.
     */
    private void initScanManager(Context context) {

        // businessManager and scanManager are set together, so applyScanSettings can use businessManager
        // whenever scanManager exists.
        if (scanManager == null) {
            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService init Scan Manager");
            businessManager = ServiceLocator.get(BusinessManager.class);
            scanManager = new ScanManager(context);
        }
    }

    private void handleIntent(Bundle params) {
        if (params != null) {
            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService Intent has extra bundle");
            NetworkType type = (NetworkType) params.getSerializable("event_network_type");
            NetworkEvent state = (NetworkEvent) params.getSerializable("event_network_state");

            // Both keys must be present to take the connectivity path; if either is missing, the
            // same Bundle is read as a plain config update instead.
            if (type != null && state != null)
                checkNetworkState(type, state, params);
            else {
                checkScanConfig(params);
            }
        }
    }

    private void checkNetworkState(NetworkType networkType, NetworkEvent networkState, Bundle params) {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService check network state");
        // Any type other than WiFi or Mobile counts as a lost network whatever the event; for WiFi
        // or Mobile, events other than Connected and Disconnected fall through the switch and
        // change nothing.
        if (networkType != NetworkType.WiFi && networkType != NetworkType.Mobile) {
            onNetworkLost();
        } else {
            switch (networkState) {
                case Connected:
                    onNetworkConnected(params);
                    break;
                case Disconnected:
                    onNetworkLost();
                    break;
            }
        }
    }

    /**
     * On connect, the scan config from the same Bundle is applied again, which restarts the listed
     * providers through ScanManager.
     */
    private void onNetworkConnected(Bundle params) {
        if (scanManager != null) {
            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService scanManager != null");
            checkScanConfig(params);
        } else {
            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService scanManager == null");
            stopAllScanProviders();
        }
    }

    private void onNetworkLost() {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService network state - disconnected");
        stopAllScanProviders();
    }

    /**
     * Without a scan_config extra nothing changes, and the current providers keep their state.
     */
    private void checkScanConfig(Bundle params) {

        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService checkScanConfig - "  + params.getSerializable("scan_config"));

        ScanResult config = (ScanResult) params.getSerializable("scan_config");

        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService checkScanConfig - "  + config);

        if (config != null) {
            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService checkScanConfig != null");
            updateScanConfig(config);
        }
    }

    private void updateScanConfig(ScanResult config) {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService update Scan Config");
        if (scanManager != null) {
            scanManager.setScanConfig(config);
        }
    }

    /**
     * Clears the aggregator's listeners first, then stops running providers and clears found
     * devices on a background thread; false keeps the providers registered so a later config can
     * start them again.
     */
    private void stopAllScanProviders() {
        if (scanManager != null) {
            AppLogger.getInstance().log(Level.WARNING, "SG_SCAN ScanService stopAllScanProviders");
            scanManager.stopAll();
            scanManager.stopAllProviders(false);
        }
    }


    /**
     * A null networkStateManager is ignored by ScanManager.
     */
    public void applyScanSettings() {
        // Because stopAllScanProviders clears the listeners, each later job run adds this listener
        // back here.
        if(scanManager != null) {
            scanManager.addListener(businessManager.networkStateManager);
        }
    }
}
