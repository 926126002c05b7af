/*
 * Runs as a DailyJob that checks the stored firmware records for newer firmware and downloads it.
 * onRunDailyJob calls checkFirmware, which loads every FwFile record and starts an
 * InternetDetectionWorker thread. Once internet access and storage permission are confirmed, each
 * record not checked within AppConstants.dayMillis takes one of two routes. Gen3 to Gen5 versions
 * get an XML path that FirmwareInfoLoadTask fetches and parses; Gen1 and Gen2 versions fall back
 * to a fixed download. downloadFirmware fetches the file with HostRegistrationTask and checks its
 * MD5 in the storage folder. A match posts SERVICE_FW_DOWNLOAD_FINISHED and stamps the record,
 * while a mismatch deletes the file. The instance fields carry the worker and the in-flight tasks
 * between these steps.
 */
package com.selnobex.seagatemedia.business.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.selnobex.cache.BackgroundTask;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.PlistParser;
import com.selnobex.seagatemedia.business.service.webapi.HttpMethod;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.SimpleWebApiRequest;
import com.selnobex.seagatemedia.business.startup.tasks.HostRegistrationTask;
import com.selnobex.seagatemedia.business.startup.tasks.StartupTask;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.store.DataStorage;
import com.selnobex.seagatemedia.businesscommon.store.FwFile;
import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.AppConstants;
import com.selnobex.seagatemedia.data.beans.xml.Dict;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.InternetAccessDetector;
import com.selnobex.seagatemedia.network.InternetAccessDetector.InternetAccessListener;
import com.selnobex.seagatemedia.network.InternetAvailability;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentRequest;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.StringReader;
import java.util.List;
import java.util.logging.Level;

/**
 * Instance fields keep the current worker and tasks so that a later run, or a later record, can
 * cancel the earlier one.
 */
public class FwUpgradeJobService extends DailyJob {

    private static final String TAG = "d";

    /**
     * Only the latest download is kept; downloadFirmware cancels the previous one before starting
     * another.
     */
    private HostRegistrationTask downloadTask;

    /**
     * Resolved in checkFirmware; the task callbacks check it for null before updating a record's
     * last-check time.
     */
    private DataStorage dataStorage;

    /**
     * Replaced on every checkFirmware call after the previous worker is interrupted, so at most
     * one worker's result is delivered.
     */
    private Thread detectionThread = null;

    private FirmwareInfoLoadTask loadTask;

    /**
     * Assigned in onRunDailyJob and read by postServiceEvent, so download events depend on the job
     * having run through onRunDailyJob.
     */
    private EventBus eventBus;

    /**
     * Returns null for any version that getXmlPathForVersion does not map, which sends the record
     * to the fixed-download branch.
     */
    static String resolveXmlPath(final String version) {
        return getXmlPathForVersion(version);
    }

    @Override
    protected DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {
        eventBus = EventBus.getDefault();

        checkFirmware();
        // SUCCESS is returned as soon as the worker thread starts; the checks and downloads finish
        // later, so the result says nothing about their outcome.
        return DailyJob.DailyJobResult.SUCCESS;
    }

    /**
     * Static so that cancelJob on any instance can use the id returned by the last scheduleJob
     * call.
     */
    private static int jobId;

    public static void scheduleJob() {
        // Asks the job library to run the daily job once right away, and keeps the returned id for
        // cancelling.
        jobId = DailyJob.startNowOnce(new JobRequest.Builder("fw_upgrade_job"));
    }

    private void cancelJob(int id) {
        JobManager.instance().cancel(id);
    }

    /**
     * The lock covers only the setup; the listener below runs later on the worker thread, outside
     * it.
     */
    private synchronized void checkFirmware() {
        try {
            dataStorage = ServiceLocator.get(DataStorage.class);

        } catch (Exception e) {
            // On failure, dataStorage keeps its earlier value, which is null on a fresh instance
            // and leads to the job being cancelled below.
            Log.w(TAG, "Start service Error", e);
        }

        if (dataStorage != null) {
            final List<FwFile> firmwareFiles = dataStorage
                    .queryAllFwFiles();

            if (firmwareFiles.size() > 0) {
                // Interrupting sets the old worker's cancelled flag and swaps in its no-op
                // listener, so its pending result is ignored.
                if (detectionThread != null) {
                    detectionThread.interrupt();
                    detectionThread = null;
                }

                // Check if system connected to the internet
                detectionThread = new InternetDetectionWorker(
                        new InternetAccessListener() {

                            @Override
                            public void onInternetVerified(
                                    final InternetAvailability result) {
                                boolean internetAvailable = false;
                                // A null result, or any availability other than
                                // INTERNET_AVAILABLE, counts as no internet.
                                if (result != null && result == InternetAvailability.INTERNET_AVAILABLE) {
                                    internetAvailable = true;
                                }
                                Log.i(TAG,
                                        "FwUpgradeJobService - internet available: "
                                                + internetAvailable);

                                if (internetAvailable
                                        && PermissionManager
                                                .isStorageGranted()) {
                                    for (int i = 0; i < firmwareFiles.size(); i++) {
                                        FwFile item = firmwareFiles
                                                .get(i);
                                        long now = System
                                                .currentTimeMillis();
                                        // Example: a record checked moments ago is skipped, while
                                        // one whose last check is older than
                                        // AppConstants.dayMillis is checked again.
                                        if (now - item.getLastCheck() > AppConstants.dayMillis) {
                                            String xmlPath = resolveXmlPath(item
                                                    .getLatestVersion());

                                            if (xmlPath != null) {
                                                // Only the first record cancels the previous load;
                                                // later records overwrite loadTask while the earlier
                                                // loads keep running.
                                                if (loadTask != null && i == 0) {
                                                    try {
                                                        loadTask.cancel(true);
                                                    } catch (Exception e) {
                                                        Log.i(TAG,
                                                                "asyncXMLLoadDataWorker cancel error",
                                                                e);
                                                    }
                                                }
                                                try {
                                                    loadTask = new FirmwareInfoLoadTask();
                                                    // The argument order matters: doInBackground reads
                                                    // the device id from params[0] and the XML path from
                                                    // params[1].
                                                    loadTask.execute(
                                                            item.getDeviceId(),
                                                            xmlPath);
                                                } catch (Exception e) {
                                                    Log.i(TAG,
                                                            "asyncXMLLoadDataWorker execute error",
                                                            e);
                                                }
                                            } else {
                                                try {

                                                    // Gen2 and Gen1 versions have no XML path; each
                                                    // downloads its fixed file only when
                                                    // FirmwareManager.isNewerVersion accepts the version
                                                    // stored in AppConfig.
                                                    if (FirmwareManager
                                                            .isGen2Version(item
                                                                    .getLatestVersion())
                                                            && FirmwareManager
                                                                    .isNewerVersion(ServiceLocator
                                                                            .get(AppConfig.class)
                                                                            .getWirelessPlusVersion())) {
                                                        // The expected MD5 is compared with the downloaded
                                                        // file before the download is reported as finished.
                                                        downloadFirmware(
                                                                item.getDeviceId(),
                                                                "http://support.vendor.example/downloads/wireless/vendor_wirelessplus_2.3.0.014.bin",
                                                                "5be4c34d8487092f79c26cad57673d56",
                                                                item.getLatestVersion());
                                                    } else if (FirmwareManager
                                                            .isGen1Version(item
                                                                    .getLatestVersion())
                                                            && FirmwareManager
                                                                    .isNewerVersion(ServiceLocator
                                                                            .get(AppConfig.class)
                                                                            .getSatelliteVersion())) {
                                                        downloadFirmware(
                                                                item.getDeviceId(),
                                                                "http://www.vendor.example/files/www-content/support-content/external-products/satellite/_shared/downloads/satellite_firmware_xf_DVT_1.3.7.001.bin",
                                                                "cd22936998c2ff64d2e8c7c47b920255",
                                                                item.getLatestVersion());

                                                    }
                                                } catch (Exception e) {
                                                    // An exception from the lookups or the download
                                                    // start is logged, and the loop moves on to the next
                                                    // record.
                                                    Log.i(TAG,
                                                            "App context not init yet error",
                                                            e);
                                                }

                                            }
                                        }
                                    }
                                } else {
                                    AppLogger
                                            .getInstance()
                                            .logWithDetail(
                                                    Level.WARNING,
                                                    TAG,
                                                    "No internet or permissin is not granted");
                                }
                            }
                        });

                detectionThread.start();
            } else {
                AppLogger.getInstance()
                        .logWithDetail(Level.WARNING, TAG,
                                "File size is < 0");

                // Nothing to check, so the scheduled job is cancelled using the id saved by
                // scheduleJob.
                cancelJob(jobId);
            }
        } else {
            AppLogger.getInstance().logWithDetail(Level.WARNING,
                    TAG, "dataStorage == null");

            cancelJob(jobId);
        }
    }

    /**
     * The checks run Gen5, Gen4, then Gen3, and the first match wins; any other version gets null.
     */
    private static String getXmlPathForVersion(final String version) {
        if (FirmwareManager.isGen5Version(version)) {
            return "support/software/Vendor_1ayba5.xml";
        } else if (FirmwareManager.isGen4Version(version)) {
            return "support/software/VendorWirelessPlus.xml";
        } else if (FirmwareManager.isGen3Version(version)) {
            return "support/software/BrandFuel.xml";
        }

        return null;
    }

    /**
     * doInBackground fetches and parses the firmware list off the main path, and onPostExecute
     * decides between downloading and stamping the check time.
     */
    private class FirmwareInfoLoadTask extends
            BackgroundTask<String, Void, Dict> {

        /**
         * Written in doInBackground and read in onPostExecute for the same task instance.
         */
        String deviceId;

        @Override
        protected Dict doInBackground(String... params) {
            deviceId = params[0];
            return fetchFwInfo(params[1]);
        }

        @Override
        protected void onPostExecute(Dict result) {
            try {
                AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
                // The result is saved even when null, and before the check below, because
                // isFirmwareDownloaded compares the local file against this saved MD5.
                appPreferences.saveLatestFirmwareVersion(result);
                // Example: a newer version whose file is not yet on disk starts a download;
                // otherwise the record is stamped now and waits another day.
                if (result != null
                        && FirmwareManager.isNewerVersion(result
                                .getNewVersion()) && !isFirmwareDownloaded()) {
                    downloadFirmware(deviceId, result.getUrl(),
                            result.getMd5(), result.getNewVersion());

                } else {
                    // Set check at current
                    if (dataStorage != null) {
                        dataStorage
                                .updateLastChecked(deviceId,
                                        System.currentTimeMillis());
                    }

                    // Used for the log line when the result is null or names no product.
                    String product = "#Unknown";
                    if (result != null && !TextUtils.isEmpty(result.getProduct())) {
                        product = result.getProduct();
                    }

                    Log.i(TAG,
                            "FwUpgradeJobService version up to date or downloaded for "
                                    + product);
                }
            } catch (Exception e) {
                // Any exception in the post-processing is logged and swallowed, so the job thread
                // is not affected.
                Log.i(TAG, "LoadDataAndDownloadFile Error", e);
            }
        }
    }

    /**
     * Runs on the task's background thread and returns the last dictionary of the parsed list, or
     * null when the request fails, returns a non-success status, or parses to nothing.
     */
    private Dict fetchFwInfo(String filePath) {
        final PlistParser parser = new PlistParser();
        Dict download = null;
        List<Dict> list = null;
        try {
            SimpleWebApiRequest request = new SimpleWebApiRequest(
                    "www.vendor.example",
                    HttpMethod.GET, filePath);
            // The request is sent over https to the fixed host, with filePath as the resource
            // path.
            request.setProtocol("https");
            IWebApiResponse asset = request.execute();

            if (asset.isSuccessStatusCode()) {
                list = parser
                        .parse(new StringReader(
                                asset.getResponsePhrase()));
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }

        if (list != null && list.size() > 0) {
            // Example: a parsed list of three dictionaries returns the one at index 2.
            download = list.get(list.size() - 1);
        }

        return download;
    }

    public void downloadFirmware(final String deviceId, final String url,
            final String md5, final String newVersion) {

        try {
            // Cancels any earlier download, whether it came from the Gen1/Gen2 branch or from a
            // load task.
            if (downloadTask != null) {
                downloadTask.cancel();
            }

            downloadTask = new HostRegistrationTask(
                    ServiceLocator.get(BusinessManager.class), url);

            downloadTask.execute(new StartupTask.TaskCallback() {
                @Override
                public void finished(StartupTask startupTask) {
                    // An incomplete task does nothing: no event, no deletion and no last-check
                    // update.
                    if (startupTask.isCompleted()) {
                        String zipFileName = MediaUtils2
                                .getDecodedFileName(url);

                        StringBuilder filePathBuf = new StringBuilder(
                                MediaUtils2.getStorageDir());
                        filePathBuf.append('/');
                        filePathBuf.append(StorageFolder.FOLDER_OTHER
                                .getFolderName());
                        filePathBuf.append('/');
                        filePathBuf.append(zipFileName);

                        // The file is expected at the storage dir, then the FOLDER_OTHER folder
                        // name, then the file name decoded from the URL.
                        String localFilePath = filePathBuf.toString();
                        String localFileMd5 = MediaUtils2.computeMd5(localFilePath);
                        // A null expected MD5 never matches, so the file is deleted.
                        if (md5 != null && md5.equals(localFileMd5)) {
                            // Event to notify that firmware is
                            // downloaded
                            Bundle bundle = new Bundle();
                            bundle.putString("param.fw.file.name",
                                    zipFileName);

                            postServiceEvent(
                                    BusEvents.ServiceEvent2.SERVICE_FW_DOWNLOAD_FINISHED,
                                    bundle);

                            // The record is stamped only after a verified download, so a failed or
                            // mismatched download is retried on the next run.
                            if (dataStorage != null) {
                                dataStorage
                                        .updateLastChecked(
                                                deviceId,
                                                System.currentTimeMillis());
                            }
                            Log.i(TAG,
                                    "DownloadFwTask SERVICE FW DOWNLOAD FINISHED");
                        } else {
                            deleteFile(localFilePath);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.i(TAG, "DownloadFwTask SERVICE FW DOWNLOAD Error", e);
        }
    }

    public void postServiceEvent(BusEvents.ServiceEvent2 event, Bundle bundle) {
        // Relies on eventBus having been set by onRunDailyJob.
        this.eventBus.post(new DocumentRequest(event, bundle));

    }

    protected void deleteFile(String path) {
        // Without storage permission the file is left in place.
        if (PermissionManager.isStorageGranted()) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns true only when storage is granted, saved firmware info exists, and the file at
     * FirmwareManager.getFirmwarePath() in the other folder has the saved MD5; any exception
     * yields false.
     */
    private boolean isFirmwareDownloaded() {
        boolean downloaded = false;
        try {
            String file = FirmwareManager.getFirmwarePath();
            StringBuilder filePathBuf = new StringBuilder(
                    MediaUtils2.getStorageDir());
            filePathBuf.append('/');
            filePathBuf.append(StorageFolder.FOLDER_OTHER.getFolderName());
            filePathBuf.append('/');
            filePathBuf.append(file);

            final String localFilePath = filePathBuf.toString();
            AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
            Dict firmwareInfo = appPreferences
                    .loadLatestFirmwareVersion();

            File file2 = new File(localFilePath);

            if(PermissionManager.isStorageGranted()
                    && firmwareInfo != null && file2.exists()) {
                String localFileMd5 = MediaUtils2.computeMd5(localFilePath);
                if (localFileMd5 != null && localFileMd5.equals(firmwareInfo.getMd5())) {
                    downloaded = true;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "isDownloaded Error", e);
        }

        return downloaded;
    }

    /**
     * Forwards the detector's result to the wrapped listener at most once, unless the worker has
     * been cancelled.
     */
    private class InternetDetectionWorker extends Thread implements
            InternetAccessListener {

        private InternetAccessListener defaultListener = new NoOpInternetListener();
        /**
         * Starts as the no-op listener, so the field is never null and delivery needs no special
         * empty case.
         */
        private InternetAccessListener listener = defaultListener;

        /**
         * Volatile because interrupt sets it from another thread, while run and the callback read
         * it.
         */
        private volatile boolean cancelled = false;

        public InternetDetectionWorker(final InternetAccessListener listener) {
            super();
            if (listener != null) {
                this.listener = listener;
            }
        }

        @Override
        public void run() {

            Log.i(TAG, "InternetDetectionWorker updateInternetAccessState");
            try {
                if (!cancelled) {
                    // The worker passes itself as the listener, so the result comes back through
                    // onInternetVerified below.
                    InternetAccessDetector.getInstance()
                            .updateInternetAccessState(this, true);
                }
            } catch (Exception e) {
                Log.i(TAG, "InternetDetectionWorker Run Error", e);
            }
        }

        @Override
        public void onInternetVerified(final InternetAvailability result) {

            if (!cancelled && listener != null) {
                Log.i(TAG, "InternetDetectionWorker Notify results listener");
                listener.onInternetVerified(result);
            }

            // Switching to the no-op listener after each delivery means any further result from
            // the detector is ignored.
            this.listener = defaultListener;
        }

        @Override
        public void interrupt() {
            // The flag and the listener are set before anything else, so a result arriving during
            // the stop below is not forwarded.
            cancelled = true;
            this.listener = defaultListener;
            super.interrupt();

            try {
                // Also stops the InternetAccessDetector singleton, the same instance that run
                // used.
                InternetAccessDetector.getInstance().stop();
            } catch (Exception e) {
                Log.i(TAG, "InternetDetectionWorkerInternetAccessDetector stop Error",
                        e);
            } finally {
                Log.i(TAG, "InternetDetectionWorker Worker interrupted");
            }
        }

        /**
         * Placeholder listener that ignores results; used before a listener is given, after
         * delivery, and after interrupt.
         */
        private class NoOpInternetListener implements InternetAccessListener {

            @Override
            public void onInternetVerified(final InternetAvailability result) {
                // Nothing to do in no-op implementation
            }

        }
    }
}
