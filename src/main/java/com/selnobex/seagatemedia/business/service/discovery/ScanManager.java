package com.selnobex.seagatemedia.business.service.discovery;

import android.content.Context;

import com.selnobex.seagatemedia.business.service.discovery.upnp.OldUpnpScanProvider;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.SettingsPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

/**
 * Owns the scan providers and feeds all their results into one ScanAggregator. A config decides
 * which providers run.
 */
public class ScanManager {

    private HashSet<ScanProvider> providers;
    private ScanAggregator resultSink;
    private Context context;
    private volatile ScanResult config;
    private final Object configLock;


    public ScanManager(Context context) {
        providers = new HashSet<>();
        configLock = new Object();
        this.context = context;
        // config is still null here. The aggregator gets a real config only through setScanConfig.
        resultSink = new ScanAggregator(config);
        initProviders();
    }

    private void initProviders() {

        // With a null context no provider is registered, so later configs start nothing.
        if (context != null && resultSink != null) {
            addProvider(new OldUpnpScanProvider(context, resultSink));
            addProvider(new JmDnsScanProvider(context, resultSink));
            addProvider(new LanJniScanProvider(context, resultSink));
            addProvider(new HistoryScanProvider(context, resultSink));

            // Wan network providers
            addProvider(new WanJniScanProvider(context, resultSink));
            // The Tappin WAN provider is registered only if SettingsPreferences.isPastCutoffDate()
            // is false at construction.
            if (!SettingsPreferences.isPastCutoffDate()) {
                addProvider(new WanTappinScanProvider(context, resultSink));
            }
        }
    }

    /**
     * The method adds objects to be notified of scan results.
     *
     * @param listener callback to be added.
     */
    public void addListener(ScanListener listener) {
        if (resultSink != null) {
            resultSink.addListener(listener);
        }
    }

    /**
     * The method clears all callback in order to disregard of scan results.
     */
    public void stopAll() {
        if (resultSink != null) {
            resultSink.clearListeners();
        }
    }

    /**
     * The method passes the config object to {@link ScanAggregator}
     * and starts or stops the providers by its source list.
     *
     * @param scanResult config object.
     */
    public synchronized void setScanConfig(ScanResult scanResult) {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Scan Config Set");
        applyScanConfig(scanResult);
    }

    /**
     * A null config is ignored, and the providers and aggregator stay as they were.
     */
    private void applyScanConfig(ScanResult scanResult) {

        if (scanResult != null) {
            // The lock covers storing the config and dispatching threads. Providers start and stop
            // later on their own threads, so two quick configs can overlap.
            synchronized (configLock) {
                this.config = scanResult;
                if (resultSink != null) {
                    resultSink.setResult(scanResult);
                }

                /*
                 * Managing scan providers state
                 * if they are in desired source list- they should be scanning devices (Start)
                 * Stop them otherwise
                 */
                List<DeviceSource> sourcesList = new ArrayList<>();
                sourcesList.addAll(scanResult.getSourceTypes());

                AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Scan Config - Manage scan providers state");

                // Example: with registered types {LAN_OLD_UPNP, WAN_CUMULUS} and sources
                // [WAN_CUMULUS], UPnP is stopped if running and the WAN provider is restarted.
                for (final ScanProvider provider : providers) {

                    ScanProvider p = null;
                    for (DeviceSource ds : sourcesList) {
                        if (provider.getType() == ds) {
                            p = provider;
                            break;
                        }
                    }

                    if (p != null) {
                        // A selected provider that is already running is stopped and cleaned up
                        // first, so every config restarts it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (provider.isRunning()) {
                                    AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Scan Config - Providers running - try stop");
                                    provider.stop();
                                    provider.cleanup();
                                }

                                // This reads the volatile field when the thread runs, so it may
                                // see a config set after this one.
                                if (provider instanceof HistoryScanProvider) {
                                    ((HistoryScanProvider) provider).checkHistoryDevices(config.getFoundDevices());
                                }
                                provider.start();
                            }
                        }).start();

                    } else if (p == null && provider.isRunning()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                provider.stop();
                                provider.cleanup();
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * The method registers a provider
     * and adds it to the scan start/stop set.
     *
     * @param provider bean to be added.
     */
    public void addProvider(ScanProvider provider) {
        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN Scan Provider Added: " + provider.getType());
        // Equality follows the providers' equals and hashCode, so an equal provider is not
        // registered twice.
        if (!providers.contains(provider)) {
            providers.add(provider);
        }
    }

    /**
     * The method seeks registered {@link ScanProvider}
     * and stop them to work with sources.
     *
     * @param clearAll if true- all scan providers will be removed
     *                 from the set.
     */
    public void stopAllProviders(final boolean clearAll) {

        AppLogger.getInstance().log(Level.WARNING, "SG_SCAN All Scan Providers stop with clear all: " + clearAll);
        // This returns before any provider has stopped, and cleanup is not called. With clearAll
        // false the providers stay registered, so a later config can start them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ScanProvider provider : providers) {
                    if (provider.isRunning()) {
                        provider.stop();
                    }
                }
                if (resultSink != null) {
                    resultSink.clearDevices();
                }
                if (clearAll) {
                    providers.clear();
                }
            }
        }).start();
    }
}
