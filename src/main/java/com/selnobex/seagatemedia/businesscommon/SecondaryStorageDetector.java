/*
 * Locates a removable secondary storage volume by running a fixed sequence of probes, and caches
 * the first writable hit in the shared static secondaryStorageDir. findSecondaryStorage runs the
 * stages in order: an app files directory on a second volume (KitKat and later), the
 * StorageManager volume list, environment variables, the entries beside primary storage, and
 * vold.fstab. A candidate is rejected if it equals the primary storage root or is not a writable
 * directory. getSecondaryStorageState and the mount and free-space checks read or fill that cache,
 * and onSecondaryStorageUnmounted clears it. The mount checks, isWritableDirectory and the
 * free-space queries also require PermissionManager.isStorageGranted.
 */
package com.selnobex.seagatemedia.businesscommon;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.logging.Level;

/**
 * Utility class to provide media secondary storage processing
 */
public class SecondaryStorageDetector extends Environment {
    private static final String logTag = "l";

    /**
     * Cache of the last successful scan. It is null until a stage finds a writable path, and again
     * after onSecondaryStorageUnmounted; getSecondaryStorageState scans only while it is null.
     */
    private static File secondaryStorageDir = null;

    // Possible Removable SD Card locations
    private enum KnownMountPath {
        EXT_1("/storage/emmc"),
        EXT_2("/storage/extSdCard"),
        EXT_3("/storage/external_SD"),
        EXT_4("/storage/sdcard0/external_sd"),
        EXT_5("/storage/sdcard1"),
        EXT_6("/mnt/sdcard/external_sd"),
        EXT_7("/mnt/sdcard-ext"),
        EXT_8("/mnt/external_sd"),
        EXT_9("/mnt/external1"),
        EXT_10("/mnt/extSdCard"),
        EXT_11("/mnt/sdcard2"),
        EXT_12("/mnt/sdcard1"),
        EXT_13("/mnt/sdcard/sdcard1"),
        EXT_14("/mnt/sdcard/sdcard2"),
        EXT_15("/mnt/sdcard/sdc1"),
        EXT_16("/mnt/sdcard/sdc2"),
        EXT_17("/mnt/sdcard/_ExternalSD"),
        EXT_18("/mnt/Removable/MicroSD"),
        EXT_19("Removable/MicroSD"),
        EXT_20("/mnt/extsd"),
        EXT_21("/sdcard/sd"),
        EXT_22("/mnt/extern_sd0"),
        EXT_23("/storage/ext_sd");

        /**
         * Exact-string index built once when the enum class initialises. A lookup with a trailing
         * slash or a different letter case misses.
         */
        private static final Map<String, KnownMountPath> lookupByPath = new HashMap<>();
        static {
            for (KnownMountPath k: EnumSet.allOf(KnownMountPath.class))
                lookupByPath.put(k.getPath(), k);
        }

        public String mountPath;

        KnownMountPath(String path) {
            this.mountPath = path;
        }

        public static KnownMountPath fromPath(String mountPath) {
            KnownMountPath mount = lookupByPath.get(mountPath);
            return (mount == null) ? null : mount;
        }

        public String getPath() {
            return this.mountPath;
        }
    }

    // Possible environment variable names for removable SD Card
    private enum StorageEnvName {
        SECONDARY_STORAGE("SECONDARY_STORAGE"),
        EXTERNAL_ADD_STORAGE("EXTERNAL_ADD_STORAGE"),
        EXTERNAL_ALT_STORAGE("EXTERNAL_ALT_STORAGE"),
        EXTERNAL_STORAGE2("EXTERNAL_STORAGE2"),
        SECOND_VOLUME_STORAGE("SECOND_VOLUME_STORAGE");

        /**
         * Keyed by variable name, so an environment key can be tested for membership with one map
         * lookup.
         */
        private static final Map<String, StorageEnvName> lookupByName = new HashMap<>();
        static {
            for (StorageEnvName k: EnumSet.allOf(StorageEnvName.class))
                lookupByName.put(k.getName(), k);
        }

        private String storageName;

        StorageEnvName(String name) {
            this.storageName = name;
        }

        public static StorageEnvName fromName(String name) {
            StorageEnvName storage = lookupByName.get(name);
            return (storage == null) ? null : storage;
        }

        public String getName() {
            return this.storageName;
        }
    }

    /**
     * Resets the second external storage directory reference.
     * Call this method on second external storage unmount event.
     */
    public static void onSecondaryStorageUnmounted() {
        // There is nothing to reset when no scan has cached a directory.
        if (secondaryStorageDir != null) {
            try {
                if (PermissionManager.isStorageGranted()
                        && secondaryStorageDir.exists() && secondaryStorageDir.isDirectory()) {
                    String[] fileList = secondaryStorageDir.list();
                    // Only an empty leftover mount directory is deleted, so a populated card's
                    // directory is left alone; the finally block clears the cache even if a check
                    // throws.
                    if (fileList.length == 0) {
                        AppLogger.getInstance().logMessage(Level.WARNING, "\n\r*>onSecondExternalStorageUnMounted : Found empty SdCard un-mounted path dir");
                        secondaryStorageDir.delete();
                    }
                }
            } catch (Exception ignored) {
            } finally {
                secondaryStorageDir = null;
            }
        }
    }

    /**
     * Performs several scans to locate the secondary external storage mount path.
     */
    private static File findSecondaryStorage(boolean locateExternal) {
        try {
            File secondaryDefault = null;
            String defaultPath = null;
            // True only for getSecondaryStorageDirectory on KitKat or later. It makes stage 0 test
            // the app's downloads directory on a second volume instead of the primary storage
            // root.
            boolean needsLegacyLogic = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                    && !locateExternal;

            if (isPrimaryStorageMounted()) {
                // This path can be the stage 0 answer. Every later candidate must differ from
                // primary storage, so primary storage is never reported as secondary.
                secondaryDefault = needsLegacyLogic ? getAppExternalFilesDirSecond() : getExternalStorageDirectory();
                defaultPath = (secondaryDefault != null) ? secondaryDefault.getAbsolutePath() : null;
            }

            // Without mounted, permitted primary storage there is no root to compare against, so
            // the scan stops here with null and does not return the cache.
            if (secondaryDefault == null || TextUtils.isEmpty(defaultPath)) {
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "getSecondExternalStorageDirectory : Failed to detected any default or external storage");
                return null;
            }

            // A stage 0 candidate that exists but is not writable falls through to stages 1 to 4.
            if (needsLegacyLogic && isWritableDirectory(defaultPath)) {
                secondaryStorageDir = new File(defaultPath);
                if (AppLogger.isLoggingEnabled())
                    AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "Stage 0 - scan - second storage found: " + defaultPath);
                return secondaryStorageDir;
            }

            // Reset to the primary root so stages 1 to 4 compare against it and not against the
            // stage 0 app directory.
            secondaryDefault = getExternalStorageDirectory();

            // [Stage 1] - Try detecting the secondary storage with an API to get the storage paths
            String secondaryStoragePath = getSecondaryPathFromStorageManager();

            // Example: volume paths [/storage/emulated/0, /storage/sdcard1] yield
            // /storage/sdcard1, the only known mount point. It differs from primary and is
            // accepted if writable.
            if (!TextUtils.isEmpty(secondaryStoragePath) && !secondaryDefault.getAbsolutePath().equals(secondaryStoragePath)) {
                if (isWritableDirectory(secondaryStoragePath)) {
                    secondaryStorageDir = new File(secondaryStoragePath);
                    if (AppLogger.isLoggingEnabled())
                        AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "Stage 1 - scan - second storage found: " + secondaryStoragePath);
                    return secondaryStorageDir;
                }
            }

            // [Stage 2] - Try detecting the secondary storage path from known storage environment variables
            secondaryStoragePath = getSecondaryPathFromMount();
            if (!TextUtils.isEmpty(secondaryStoragePath) && !secondaryDefault.getAbsolutePath().equals(secondaryStoragePath)) {
                if (isWritableDirectory(secondaryStoragePath)) {
                    secondaryStorageDir = new File(secondaryStoragePath);
                    if (AppLogger.isLoggingEnabled())
                        AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "Stage 2 - scan - second external storage found: " + secondaryStoragePath);
                    return secondaryStorageDir;
                }
            }

            // [Stage 3] - Try detecting the secondary storage path by looking its external mount point and list of files available
            secondaryStoragePath = getSecondaryPathFromMntRoot();
            if (!TextUtils.isEmpty(secondaryStoragePath) && !secondaryDefault.getAbsolutePath().equals(secondaryStoragePath)) {
                if (isWritableDirectory(secondaryStoragePath)) {
                    secondaryStorageDir = new File(secondaryStoragePath);
                    if (AppLogger.isLoggingEnabled())
                        AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "Stage 3 - scan - second external storage found: " + secondaryStoragePath);
                    return secondaryStorageDir;
                }
            }

            // [Stage 4] - All the stages failed to detect the secondary storage location. Now, rely on the volumes listed in "vold.fstab"
            secondaryStoragePath = getSecondaryPathFromVoldFstab();
            if (!TextUtils.isEmpty(secondaryStoragePath) && !secondaryDefault.getAbsolutePath().equals(secondaryStoragePath)) {
                if (isWritableDirectory(secondaryStoragePath)) {
                    secondaryStorageDir = new File(secondaryStoragePath);
                    if (AppLogger.isLoggingEnabled())
                        AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "Stage 4 - scan - second external storage found: " + secondaryStoragePath);
                    return secondaryStorageDir;
                }
            }
        }
        catch (Exception e) {
            // Any exception abandons the remaining stages and falls through to the final return.
            AppLogger.getInstance().logWithPrefix(logTag, Level.SEVERE, "getSecondExternalStorageDirectory : Failed to detected second external storage", e);
        }

        AppLogger.getInstance().logWithTag(logTag, Level.WARNING, "All scan stages failed - second storage not found");
        // When every stage misses, the value cached by an earlier call is returned, or null if
        // there is none.
        return secondaryStorageDir;
    }

    /**
     * Runs a full scan on each call and does not check the cache first.
     */
    public static File getSecondaryStorageDirectory() {
        return findSecondaryStorage(false);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static File getLegacySecondaryStorageDirectory() {
        return findSecondaryStorage(true);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static File getAppExternalFilesDirSecond() {
        SMApplication application = ServiceLocator.get(SMApplication.class);
        Context context = application.getApplicationContext();
        // getExternalFilesDirs lists the primary volume first, so index 1 is this app's downloads
        // directory on the next volume. A single-volume device yields null.
        File[] externalFilesDirs = context.getExternalFilesDirs(DIRECTORY_DOWNLOADS);
        if (externalFilesDirs.length >  1) {
            return externalFilesDirs[1];
        } else {
            return null;
        }
    }

    private static String getSecondaryPathFromStorageManager() {
        String paths = null;

        try {
            SMApplication application = ServiceLocator.get(SMApplication.class);
            Context context = application.getApplicationContext();
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is reached by reflection. Any failure, including the method being
            // absent, is logged and yields null.
            Method mMethodGetPaths = StorageManager.class.getDeclaredMethod("getVolumePaths");
            mMethodGetPaths.setAccessible(true);
            String[] storagePaths = (String[]) mMethodGetPaths.invoke(mStorageManager);
            if (storagePaths != null) {
                for (String tmp : storagePaths) {
                    // Only paths listed in KnownMountPath count, and the first one in
                    // StorageManager's order wins. The path is trimmed both for the lookup and for
                    // the returned value.
                    KnownMountPath mount = KnownMountPath.fromPath(tmp.trim());
                    if (mount != null)
                        return tmp.trim();
                }
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logMessage(Level.INFO, "\n\r*>getFromStorageManagerWithReflection failed to detected");
        }

        return paths;
    }

    @SuppressWarnings("unchecked")
    public static String getSecondaryPathFromMount() {
        String paths = null;

        try {
            ProcessBuilder pb = new ProcessBuilder();
            pb.command("mount");
            // environment() returns a copy of this process's environment variables. The command is
            // never started here, so only those variables are examined.
            Map<String, String> storagePaths = pb.environment();

            // When several known variables are set, the map's iteration order decides which one
            // wins.
            for (String key : storagePaths.keySet()) {
                String value = storagePaths.get(key);

                StorageEnvName secStorage = StorageEnvName.fromName(key);
                if (secStorage == null) {
                    continue;
                }

                if (!TextUtils.isEmpty(value.trim())) {
                    // A colon-separated list keeps only its first entry; e.g.
                    // /storage/sdcard1:/storage/usbdisk gives /storage/sdcard1.
                    if (value.contains(":")) {
                        paths = value.trim().split(":")[0];
                    } else {
                        paths = value.trim();
                    }
                    // Blank values are skipped, and the first non-blank known variable ends the
                    // search.
                    break;
                }
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().logWithError(Level.INFO, "\n\r*>getStorageWithProcessBuilder failed", e);
            paths = null;
        }

        return paths;
    }

    private static String getSecondaryPathFromMntRoot() {
        String secondaryMountPath = null;

        try {
            if (isPrimaryStorageMounted()) {
                File primaryStorage = getExternalStorageDirectory();
                // Lists the siblings of the primary root, e.g. the children of /mnt when primary
                // is /mnt/sdcard. It then picks the first whose absolute path is a known mount
                // point, such as /mnt/extSdCard.
                File[] filesInRoot = primaryStorage.getParentFile().listFiles();

                for (File file: filesInRoot) {
                    if (file.getAbsolutePath().equals(primaryStorage.getAbsolutePath()))
                        continue;
                    KnownMountPath mount = KnownMountPath.fromPath(file.getAbsolutePath());
                    if (mount != null) {
                        secondaryMountPath = file.getAbsolutePath();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithError(Level.WARNING, "\n\r*>getFromMntRoot failed", e);
            secondaryMountPath = null;
        }

        return secondaryMountPath;
    }

    private static String getSecondaryPathFromVoldFstab() {
        String secondaryStoragePath = null;

        try {
            File vold = new File("/system/etc/vold.fstab");

            // Both storage permission and the file's existence are needed before reading;
            // otherwise the stage yields null.
            if (PermissionManager.isStorageGranted() && vold.exists()) {
                Scanner scanner = new Scanner(vold);

                try {
                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        if (line.startsWith("dev_mount")) {
                            AppLogger.getInstance().logMessage(Level.INFO, "\n\r *-has dev_mount");
                            // The line is split on single spaces and the third token is taken as
                            // the mount point. For example, dev_mount sdcard /mnt/extsd:auto 1
                            // gives /mnt/extsd after the colon suffix is cut.
                            String[] lineElements = line.trim().split(" ");
                            String element = lineElements[2];

                            if (element.contains(":"))
                                element = element.substring(0, element.trim().indexOf(":"));

                            // The first dev_mount entry other than /mnt/sdcard is taken as the
                            // secondary path.
                            if (!element.equals("/mnt/sdcard")) {
                                secondaryStoragePath = element;
                                break;
                            }
                        }
                    }
                } finally {
                    // Closing in finally releases the file even when a line with fewer than three
                    // tokens throws.
                    scanner.close();
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithError(Level.INFO, "\n\r*>getFromStorageLocations failed", e);
            secondaryStoragePath = null;
        }

        return secondaryStoragePath;
    }

    /** Whether the storage root exists (or can be made) and can be written to. */
    public static boolean isStorageWritable(File root) {
        // A missing root is created with mkdirs before the write check, so this call can create
        // directories. A null root yields false.
        return root != null && (root.isDirectory() || root.mkdirs()) && root.canWrite();
    }

    public static boolean isWritableDirectory(String path) {
        boolean result = false;

        try {
            if (!TextUtils.isEmpty(path)) {
                File secondaryDir = new File(path);
                // Permission, existence and directory type must all hold before canWrite is asked.
                // Any exception yields false.
                if (PermissionManager.isStorageGranted() && secondaryDir.exists() && secondaryDir.isDirectory()) {
                    result = secondaryDir.canWrite();
                }
            }
        } catch (Exception exc) {
            AppLogger.getInstance().logWithError(Level.WARNING, "Found invalid path", exc);
            result = false;
        }

        return result;
    }

    /*
     * The folder picker asks the two mount checks under these names.
     */
    public static boolean isExternalStorageAvailable() {
        return isPrimaryStorageMounted();
    }

    public static boolean isSecondaryStorageAvailable() {
        return isSecondaryStorageMounted();
    }

    public static boolean isSecondaryStorageMounted() {
        boolean isMounted = false;
        try {
            String secondaryStorageState = getSecondaryStorageState();
            // getSecondaryStorageState may run a full scan when nothing is cached, so the first
            // call can be slow.
            if (secondaryStorageState.equals(Environment.MEDIA_MOUNTED)) {
                isMounted = PermissionManager.isStorageGranted();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithError(Level.WARNING, "Second external storage not available", e);
        }

        return isMounted;
    }

    public static boolean isPrimaryStorageMounted() {
        boolean isMounted = false;
        try {
            String externalStorageState = Environment.getExternalStorageState();
            // The mounted state alone is not enough: without storage permission, primary storage
            // is reported as unmounted.
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
                isMounted =  PermissionManager.isStorageGranted();
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithError(Level.WARNING, "Default external storage not available", e);
        }

        return isMounted;
    }

    public static String getSecondaryStorageState() {
        try {
            // A full scan runs only while the cache is empty. A cached directory that has since
            // become unwritable reports MEDIA_REMOVED but stays cached.
            if (secondaryStorageDir == null) {
                secondaryStorageDir = getSecondaryStorageDirectory();
            }

            if (secondaryStorageDir == null || !isWritableDirectory(secondaryStorageDir.getAbsolutePath())) {
                AppLogger.getInstance().logMessage(Level.INFO, "Failed to read external storage state; assuming REMOVED");
                return Environment.MEDIA_REMOVED;
            } else {
                return Environment.MEDIA_MOUNTED;
            }
        } catch(Exception e) {
            AppLogger.getInstance().logWithError(Level.INFO, "Failed to read external storage state; assuming REMOVED: ", e);
            return Environment.MEDIA_REMOVED;
        }
    }

    public static long getDataAvailableBytes() {
        long avail = 0;
        // Without storage permission the result is 0.
        if (PermissionManager.isStorageGranted()) {
            File dataDir = getDataDirectory();
            StatFs statFile = new StatFs(dataDir.getPath());
            // getAvailableBlocks returns an int but blockSize is a long, so the product is
            // computed in long. For example, 1,000,000 blocks of 4096 bytes give 4,096,000,000
            // without int overflow.
            long blockSize = statFile.getBlockSize();
            avail = statFile.getAvailableBlocks() * blockSize;
        }

        return avail;
    }

    public static long getDataTotalBytes() {
        long avail = 0;
        if (PermissionManager.isStorageGranted()) {
            File dataDir = getDataDirectory();
            StatFs statFile = new StatFs(dataDir.getPath());
            long blockSize = statFile.getBlockSize();
            // Same long arithmetic as above, but with the total block count instead of the
            // available blocks.
            avail = statFile.getBlockCount() * blockSize;
        }

        return avail;
    }

    public static long getPrimaryAvailableBytes() {
        long primaryAvailableBytes = 0;
        // The result is zero when primary storage is unmounted or storage permission is missing.
        if (isPrimaryStorageMounted()) {
            File primaryExternalDirectory = getExternalStorageDirectory();
            StatFs statFile = new StatFs(primaryExternalDirectory.getPath());
            long blockSize = statFile.getBlockSize();
            primaryAvailableBytes = statFile.getAvailableBlocks() * blockSize;
        }

        return primaryAvailableBytes;
    }

    public static long getAvailableBytesForPath() {
        // Picks the volume whose root is a prefix of MediaUtils2.getStorageDir(), checking primary
        // first. For example, a storage dir under /storage/sdcard1 with primary
        // /storage/emulated/0 goes to the secondary branch; when neither matches, the result is 0.
        if (isPrimaryStorageMounted() && MediaUtils2.getStorageDir().startsWith(getExternalStorageDirectory().getAbsolutePath())) {
            return getPrimaryAvailableBytes();
        }
        // getSecondaryStorageDirectory runs a fresh scan here rather than reading the cache.
        if (isSecondaryStorageMounted() && MediaUtils2.getStorageDir().startsWith(getSecondaryStorageDirectory().getAbsolutePath())) {
            return getSecondaryAvailableBytes();
        }

        return 0;
    }

    public static long getSecondaryAvailableBytes() {
        long secondaryAvailableBytes = 0;
        if (isSecondaryStorageMounted()) {
            // The directory comes from a fresh scan, even though isSecondaryStorageMounted just
            // confirmed the cached one.
            File secondaryExternalDirectory = getSecondaryStorageDirectory();
            StatFs statFile = new StatFs(secondaryExternalDirectory.getPath());
            long blockSize = statFile.getBlockSize();
            secondaryAvailableBytes = statFile.getAvailableBlocks() * blockSize;
        }

        return secondaryAvailableBytes;
    }
}
