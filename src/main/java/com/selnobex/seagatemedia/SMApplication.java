/*
 * Sets up the application process at start. onCreate fills the shared ServiceLocator with stores,
 * registries, managers and controllers, then starts logging, crash reporting, analytics, job
 * scheduling and casting. Order matters because later steps fetch earlier registrations: the
 * crash-reporting setup, both analytics setups and device-id saving read AppPreferences, and the
 * first-run check needs DBHelper initialised. After start, platform callbacks drive the rest:
 * memory-trim levels become percentages passed to freeMemory, configuration changes reapply the
 * locale, and onTerminate unregisters NetworkMonitor receivers. Static flags expose build and
 * device traits to the rest of the app.
 */
package com.selnobex.seagatemedia;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.evernote.android.job.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnobex.autoupload.service.UploadServiceConnection;
import com.selnobex.cache.memory.MemoryCache;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import cast.support.di.component.CastComponent;
import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.NetworkMonitor;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.service.AlbumCallbackRegistry;
import com.selnobex.seagatemedia.business.service.AutoUploadController;
import com.selnobex.seagatemedia.business.service.ComponentCallbackRegistry;
import com.selnobex.seagatemedia.business.service.IncomingShareManager;
import com.selnobex.seagatemedia.business.service.ItemQueue;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.QueueCallbackRegistry;
import com.selnobex.seagatemedia.business.service.TrackCallbackRegistry;
import com.selnobex.seagatemedia.businesscommon.BatchFileRegistry;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.businesscommon.store.AutoUploadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DBHelper;
import com.selnobex.seagatemedia.businesscommon.store.DataStorage;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.data.cache.CacheManager;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.data.cache.MediaIndex;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.BusEventHandler;
import com.selnobex.seagatemedia.ui.ShowcaseManager;
import com.selnobex.seagatemedia.uicommon.DisplayOrientation;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.logging.Level;

public class SMApplication extends android.support.multidex.MultiDexApplication {

    /**
     * Read from a boolean resource in onCreate; when true, initCrashlytics registers no Fabric
     * instance.
     */
    public static boolean isUnitTesting = false;
    public static boolean isAutomation = false;
    /**
     * Only ever set to true, by checkTouchscreen when the device lacks the touchscreen feature,
     * and never reset afterwards.
     */
    public static boolean noTouchscreen = false;

    private static final String logTag = "SMApplication";

    /**
     * Static so other classes can reach the analytics instances directly; both are assigned in
     * onCreate and stay null until then.
     */
    public static GoogleAnalytics analyticsTracker;
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Only stored here; keeping the reference on the application object ties the handler's
     * lifetime to the process.
     */
    private BusEventHandler busEventHandler;

    @Override
    public void onCreate() {

        super.onCreate();

        // Names are read from string resources before the first log call below, so the logger and
        // media storage use them from the first message on.
        MediaUtils2.appName = this.getBaseContext().getString(R.string.local_folder_name);
        AppLogger.appName = this.getBaseContext().getString(R.string.local_logs_file_name);

        isAutomation = getResources().getBoolean(R.bool.automation);

        isUnitTesting = getResources().getBoolean(R.bool.unittesting);

        // Permission Manager is registered before the logger is used
        ServiceLocator.register(PermissionManager.class, new PermissionManager(getApplicationContext()));

        AppLogger.getInstance().logWithTag(logTag, Level.INFO, "--- Starting Application ---");
        ServiceLocator.get(PermissionManager.class).setLogger(AppLogger.getInstance());

        disablePermanentMenuKey();

        ServiceLocator.register(SMApplication.class, this);
        // Create data storage objects
        ServiceLocator.register(PreferenceStore.class, new PreferenceStore());
        ServiceLocator.register(AppPreferences.class, new AppPreferences());

        // Must follow the AppPreferences registration, since initCrashlytics reads the
        // crash-reporting preference from it.
        initCrashlytics();

        ServiceLocator.register(SettingsStore.class, new SettingsStore());
        ServiceLocator.register(com.selnobex.seagatemedia.data.app.AppState.class,
                new com.selnobex.seagatemedia.data.app.AppState());

        ServiceLocator.register(ShowcaseManager.class, new ShowcaseManager());
        ServiceLocator.register(CastComponent.class, new CastComponent());

        // Register services
        ServiceLocator.register(MusicServiceConnector.class, new MusicServiceConnector());
        ServiceLocator.register(AlbumCallbackRegistry.class, new AlbumCallbackRegistry());
        ServiceLocator.register(ComponentCallbackRegistry.class, new ComponentCallbackRegistry());
        ServiceLocator.register(QueueCallbackRegistry.class, new QueueCallbackRegistry());
        ServiceLocator.register(TrackCallbackRegistry.class, new TrackCallbackRegistry());
        ServiceLocator.register(ItemQueue.class, new ItemQueue());

        ServiceLocator.register(DataStorage.class, new DataStorage(this));
        // DBHelper is initialised with the name "phoenix" and version 12 before ensureFirstRunFlag
        // queries its tables.
        DBHelper.init(this, "phoenix", 12);

        ensureFirstRunFlag();

        // Init media storage and events
        MediaUtils2.initStorage();
        AppLogger.getInstance();
        EventBus.getDefault();

        AppConfig appConfig = new AppConfig();
        ServiceLocator.register(AppConfig.class, appConfig);
        // The config's own buffer size is kept first so that, if the resource lookup throws, the
        // original value is restored and startup continues.
        int defaultMaxItems = appConfig.getBufferSize();
        try {
            appConfig.setBufferSize(getResources().getInteger(R.integer.integer_max_items_per_moments_sections));
        } catch (Exception ex) {
            appConfig.setBufferSize(defaultMaxItems);
        }

        ServiceLocator.register(EventDispatcher.class, new EventDispatcher());
        ServiceLocator.register(MediaIndex.class, new MediaIndex(getContentResolver()));

        BusinessManager businessManager = new BusinessManager(this);
        ServiceLocator.register(BusinessManager.class, businessManager);
        ServiceLocator.register(DisplayOrientation.class, new DisplayOrientation());
        // stopControllers is called immediately after registration, before the file stores and
        // upload services below are registered.
        businessManager.stopControllers();

        MediaUtils2.applyLocale(this);

        ServiceLocator.register(DownloadFileStore.class, new DownloadFileStore());
        ServiceLocator.register(UploadFileStore.class, new UploadFileStore());
        ServiceLocator.register(AutoUploadFileStore.class, new AutoUploadFileStore());
        ServiceLocator.register(BatchFileStore.class, new BatchFileStore());
        ServiceLocator.register(BatchFileRegistry.class, new BatchFileRegistry());

        ServiceLocator.register(UploadServiceConnection.class, new UploadServiceConnection(this.getApplicationContext()));
        AutoUploadController autoUploadController = new AutoUploadController();
        ServiceLocator.register(AutoUploadController.class, autoUploadController);
        // Registered as a listener on the same PermissionManager created at the start of onCreate.
        ServiceLocator.get(PermissionManager.class).addListener(autoUploadController);

        ServiceLocator.register(IncomingShareManager.class, new IncomingShareManager());

        ServiceLocator.register(TransferBatchManager.class, new TransferBatchManager());

        CacheManager.initCaches();

        this.busEventHandler = new BusEventHandler();

        // initAnalytics, initFirebase and registerDeviceId all read from or save into
        // AppPreferences, which is registered earlier.
        initAnalytics();

        initFirebase();

        registerDeviceId();
        FirmwareManager.clearVersionHistory();

        this.checkTouchscreen();

        // Job scheduling with the app's job creator
        JobManager.create(this).addJobCreator(new SeagateJobCreator());

        // Return values are discarded; the calls are made at startup with the application as
        // context.
        CastLaunchManager.getInstance().getChromecastManager(this);
        CastLaunchManager.getInstance().getConnectSDKManager(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NetworkMonitor networkMonitor = ServiceLocator.get(NetworkMonitor.class);
        networkMonitor.unregisterNetworkReceiver();
        networkMonitor.unregisterConnectivityReceiver();
        networkMonitor.unregisterPowerReceiver();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Any RuntimeException thrown while attaching the base context is swallowed, so
        // application creation continues.
        try {
            super.attachBaseContext(base);
        } catch (RuntimeException runtimeException) {
            // Ignored
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Each trim level maps to a share of the image cache to drop plus a running flag:
        // UI_HIDDEN, RUNNING_MODERATE, RUNNING_LOW and RUNNING_CRITICAL pass true with 25, 25, 50
        // and 100 percent, while BACKGROUND, MODERATE and COMPLETE pass false with 25, 50 and 100.
        // Levels not listed free nothing.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "onTrimMemory TRIM_MEMORY_UI_HIDDEN");
                freeMemory(25, true);
                break;

            case TRIM_MEMORY_RUNNING_MODERATE:
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "onTrimMemory TRIM_MEMORY_RUNNING_MODERATE");
                freeMemory(25, true);
                break;

            case TRIM_MEMORY_RUNNING_LOW:
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "onTrimMemory TRIM_MEMORY_RUNNING_LOW");
                freeMemory(50, true);
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "onTrimMemory TRIM_MEMORY_RUNNING_CRITICAL");
                freeMemory(100, true);
                break;

            case TRIM_MEMORY_BACKGROUND:
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "onTrimMemory TRIM_MEMORY_BACKGROUND");
                freeMemory(25, false);
                break;

            case TRIM_MEMORY_MODERATE:
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "onTrimMemory TRIM_MEMORY_MODERATE");
                freeMemory(50, false);
                break;

            case TRIM_MEMORY_COMPLETE:
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "onTrimMemory TRIM_MEMORY_COMPLETE");
                freeMemory(100, false);
                break;
        }
    }

    /**
     * Free as much memory as requested
     * @param percentage {0 - 100}
     * @param isRunning true if freeMemory method is called when the application is still running
     */
    private void freeMemory(int percentage, boolean isRunning) {
        AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "freeMemory level: " + percentage + "%" + " isRunning: " + isRunning);
        // Each cache is fetched only when registered, so a trim that arrives before its
        // registration leaves that cache alone.
        if (ServiceLocator.isRegistered(ConnectorImageCache.class)) {
            ConnectorImageCache connectorImageCache = ServiceLocator.get(ConnectorImageCache.class);
            connectorImageCache.trimMemory(percentage);
        }
        // Once the app is not running, MemoryCache is emptied completely whatever the percentage;
        // for example, TRIM_MEMORY_BACKGROUND trims 25 percent of the image cache and still clears
        // MemoryCache.
        if (!isRunning) {
            if (ServiceLocator.isRegistered(MemoryCache.class)) {
                MemoryCache cache = ServiceLocator.get(MemoryCache.class);
                cache.clear();
            }
        }
    }

    private void checkTouchscreen() {
        boolean hasTouch = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        if (!hasTouch) {
            noTouchscreen = true;
        }
    }

    private void disablePermanentMenuKey() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // The private field is reached by reflection; setting it to false on the shared
            // ViewConfiguration makes hasPermanentMenuKey report no menu key. Any failure, such as
            // the field not existing on a platform version, is caught and ignored.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex) {
            // Ignore
        }
    }

    private void registerDeviceId()
    {
        String id = null;
        WifiManager manager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // On API 22 and below, when Wi-Fi reports a MAC address, that address is saved with colons
        // removed; for example "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && manager.getConnectionInfo().getMacAddress() != null) {
            id = manager.getConnectionInfo().getMacAddress().replace(":", "");
            ServiceLocator.get(AppPreferences.class).saveAndroidUniqueIdentifier(id);
        } else {
            // Otherwise the secure Android ID is used, or "unittest" when it is null; the first
            // four characters are dropped before saving, so "unittest" is saved as "test".
            id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                id = "unittest";
            }
            ServiceLocator.get(AppPreferences.class).saveAndroidUniqueIdentifier(id.substring(4));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Repeats on every configuration change the same locale step run in onCreate.
        MediaUtils2.applyLocale(this);
    }

    private void initAnalytics() {
        analyticsTracker = GoogleAnalytics.getInstance(this);

        // Opt-out is the inverse of the usage-data preference: when isUsageDataOnOff returns
        // false, tracking is opted out.
        analyticsTracker.setAppOptOut(!ServiceLocator.get(AppPreferences.class).isUsageDataOnOff());

        Tracker primaryTracker = analyticsTracker.newTracker("UA-00000000-1");
        Tracker secondaryTracker = analyticsTracker.newTracker("UA-00000000-2");

        // Queued hits are dispatched every 15 seconds.
        analyticsTracker.setLocalDispatchPeriod(15);

        // Both trackers go into one holder registered in the locator, so other code can fetch them
        // through TrackerHolder.
        final TrackerHolder trackerHolder = new TrackerHolder();

        trackerHolder.setPrimaryTracker(primaryTracker);
        trackerHolder.setSecondaryTracker(secondaryTracker);
        ServiceLocator.register(TrackerHolder.class, trackerHolder);
    }

    private void initCrashlytics(){

        // When isUnitTesting is true, nothing is registered under Fabric, so code that fetches
        // it must allow for its absence.
        if (!isUnitTesting) {

            // The core is disabled when the crash-reporting preference is off, and the logger is
            // given the same setting, so both follow one preference.
            CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                    .disabled(!ServiceLocator.get(AppPreferences.class).isCrashlyticsOnOff())
                    .build();

            Fabric crashlyticsKit = Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());

            AppLogger.getInstance().setCrashlyticsEnabled(ServiceLocator.get(AppPreferences.class).isCrashlyticsOnOff());

            ServiceLocator.register(Fabric.class, crashlyticsKit);
        }

    }

    private void initFirebase(){
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setAnalyticsCollectionEnabled(!ServiceLocator.get(AppPreferences.class).isUsageDataOnOff());
    }

    // Create table firstTimeRunning if not exists. Use for check if the app is running for a first time after re-install
    private void ensureFirstRunFlag() {
        // When the table is absent, it is created and AppPreferences is cleared. This therefore
        // happens once per database, and later starts find the table and keep their preferences.
        boolean slotCreated = DBHelper.isTableExists("firstTimeRunning");
        if (!slotCreated) {
            DBHelper.createFirstRunningTable("firstTimeRunning");
            ServiceLocator.get(AppPreferences.class).clearAll();
        }
    }

}
