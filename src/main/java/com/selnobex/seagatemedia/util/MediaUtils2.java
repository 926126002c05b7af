package com.selnobex.seagatemedia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the transfers and the requests: file names and
 * extensions, URL coding, sizes and dates, the app's storage folder, device checks and locale.
 */
public class MediaUtils2 {

    /** Folder name of the app's storage root (R.string.local_folder_name, set by SMApplication). */
    public static String appName = "Media";

    /** Name the drive reports before it has one of its own. */
    public static final String productName = "GoFlex Satellite";

    /** Crash-reporting attribute values are cut to this length. */
    private static final int MAX_ATTRIBUTE_LENGTH = 100;

    private static String storageDir;

    // ---- names, paths and URLs ----

    /** Extension after the last dot of the last path segment, "" when there is none. */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The last path segment; files lose their extension, folders keep their whole name. */
    public static String getFileName(String path, boolean isDirectory) {
        if (path == null) {
            return null;
        }
        String name = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        name = name.substring(name.lastIndexOf('/') + 1);
        return isDirectory ? name : removeFileExtension(name, false);
    }

    /** The last segment of a name, joined with its extension when it doesn't end with it yet. */
    public static String getFileName(String name, String extension) {
        name = name == null ? null : name.substring(name.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(extension) || name == null || name.endsWith("." + extension) ? name
                : name + "." + extension;
    }

    /** The name without its extension, trimmed when asked. */
    public static String removeFileExtension(String name, boolean trim) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        String result = dot > 0 ? name.substring(0, dot) : name;
        return trim ? result.trim() : result;
    }

    /** "Music_2" gives "Music": the part after the last underscore is dropped. */
    public static String removeUnderscoreSuffix(String name) {
        if (name == null) {
            return null;
        }
        String last = name.substring(name.lastIndexOf('/') + 1);
        int index = last.lastIndexOf('_');
        return index > 0 ? last.substring(0, index) : last;
    }

    /** The URL-decoded last segment of a path or URL. */
    public static String getDecodedFileName(String path) {
        if (path == null) {
            return null;
        }
        String decoded = decodeUrlComponent(path);
        return decoded.substring(decoded.lastIndexOf('/') + 1);
    }

    /** MIME type for a file name or a bare extension; null when unknown. */
    public static String getMimeType(String nameOrExtension) {
        if (nameOrExtension == null) {
            return null;
        }
        String extension = nameOrExtension.contains(".") ? getFileExtension(nameOrExtension) : nameOrExtension;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    public static String encodeUrlComponent(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Whether the connection to the drive goes through a relay instead of straight to it.
     */
    public static boolean usesProxy(com.selnobex.seagatemedia.uicommon.args.Device2 device) {
        return device instanceof com.selnobex.seagatemedia.uicommon.args.CumulusDevice
                && ((com.selnobex.seagatemedia.uicommon.args.CumulusDevice) device).isRelay();
    }

    public static String decodeUrlComponent(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return value;
        }
    }

    public static boolean isNetworkUrl(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /** A path that is not on this device: an http(s) URL or an smb/ftp path. */
    public static boolean isNetworkPath(String path) {
        return isNetworkUrl(path) || (path != null && (path.startsWith("smb://") || path.startsWith("ftp://")));
    }

    /** "http://10.0.0.1/x" gives "10.0.0.1/x". */
    public static String stripHttpPrefix(String url) {
        if (url == null) {
            return null;
        }
        return url.replaceFirst("^https?://", "");
    }

    /** The URL with its last segment replaced by the last segment of the new destination. */
    public static String buildFileUrl(String url, String newDestination) {
        if (url == null || newDestination == null) {
            return url;
        }
        String newName = newDestination.substring(newDestination.lastIndexOf('/') + 1);
        return url.substring(0, url.lastIndexOf('/') + 1) + encodeUrlComponent(newName);
    }

    public static Uri toUri(String path) {
        if (path == null) {
            return null;
        }
        return isNetworkPath(path) || path.startsWith("content:") || path.startsWith("file:")
                ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    public static Uri parseUri(String path) {
        return toUri(path);
    }

    /** The deepest existing directory of the path, walking up to its parents. */
    public static String findFirstExistingDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        File file = new File(path);
        while (file != null && !file.isDirectory()) {
            file = file.getParentFile();
        }
        return file == null ? path : file.getAbsolutePath();
    }

    // ---- text ----

    /** Cuts a value to the length an analytics attribute accepts. */
    public static String truncateText(String text) {
        if (text == null) {
            return "";
        }
        return text.length() > MAX_ATTRIBUTE_LENGTH ? text.substring(0, MAX_ATTRIBUTE_LENGTH) : text;
    }

    /** "UCEC_USER_NOT_CONFIRMED" gives "User Not Confirmed": the prefix dropped, words capitalised. */
    public static String formatErrorName(String name) {
        if (name == null) {
            return "";
        }
        String[] words = name.replaceFirst("^[A-Z]+_", "").split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.US));
        }
        return truncateText(builder.toString());
    }

    /** A value cut to an analytics label: no scheme, host or folders, just the last segment. */
    public static String formatForAnalytics(String value) {
        if (value == null) {
            return "";
        }
        return truncateText(value.substring(value.lastIndexOf('/') + 1));
    }

    /**
     * True when a new alphabetic section starts at current: the first item, a letter after a
     * different letter, or a change between letters and the "#" group of non-letters.
     */
    public static boolean isSameCharacterKind(Character previous, Character current) {
        if (previous == null) {
            return true;
        }
        if (current == null) {
            return false;
        }
        boolean previousLetter = Character.isLetter(previous);
        boolean currentLetter = Character.isLetter(current);
        if (previousLetter != currentLetter) {
            return true;
        }
        return currentLetter && Character.toUpperCase(previous) != Character.toUpperCase(current);
    }

    public static boolean isStringDifferent(String first, String second) {
        return !TextUtils.equals(first, second);
    }

    /** Letters and digits only, at least minLength of them. */
    public static boolean isAlphanumeric(String text, int minLength) {
        return text != null && text.length() >= minLength && text.matches("[A-Za-z0-9]+");
    }

    /** Letters, digits and spaces, at least minLength characters. */
    public static boolean isAlphanumericWithSpaces(String text, int minLength) {
        return text != null && text.length() >= minLength && text.matches("[A-Za-z0-9 ]+");
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---- sizes, times and progress ----

    /** "1.5MB" style size. */
    public static String formatFileSize(long bytes) {
        return formatSize(bytes, "");
    }

    /** "1.5 MB" style size. */
    public static String formatFileSizeWithSpace(long bytes) {
        return formatSize(bytes, " ");
    }

    private static String formatSize(long bytes, String separator) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.1f", value);
        return number + separator + units[unit];
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static String formatTimestampMillis(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    public static String formatTimestampSeconds(long seconds) {
        return formatTimestampMillis(seconds * 1000);
    }

    /** Milliseconds that size bytes take at speed bytes per second; 0 without a speed. */
    public static int calculateProgress(long size, long speed) {
        if (speed <= 0) {
            return 0;
        }
        return (int) (size * 1000 / speed);
    }

    public static String computeMd5(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- storage ----

    public static String getAppName() {
        return appName;
    }

    /** The app's storage folder: the chosen download location, else primary storage + app folder. */
    public static String getStorageDir() {
        if (storageDir == null) {
            initStorage();
        }
        return storageDir;
    }

    public static File getStorageRoot() {
        return new File(getStorageDir());
    }

    /** Points the storage folder at the current download location and creates it. */
    public static void initStorage() {
        String location = downloadLocation();
        if (TextUtils.isEmpty(location)) {
            location = new File(Environment.getExternalStorageDirectory(), appName).getAbsolutePath();
        }
        storageDir = location;
        new File(storageDir).mkdirs();
    }

    private static String downloadLocation() {
        if (!com.selnobex.seagatemedia.util.ServiceLocator.isRegistered(com.selnobex.seagatemedia.data.preferences.AppPreferences.class)) {
            return null;
        }
        return com.selnobex.seagatemedia.util.ServiceLocator.<com.selnobex.seagatemedia.data.preferences.AppPreferences>get(
                com.selnobex.seagatemedia.data.preferences.AppPreferences.class).getDownloadLocation();
    }

    /** The folder for logs and reports inside the storage folder; null when it can't be made. */
    public static File getOtherFolder() {
        File other = new File(getStorageDir(), "OTHER");
        return other.isDirectory() || other.mkdirs() ? other : null;
    }

    public static boolean isInStorageDir(String path) {
        return path != null && path.startsWith(getStorageDir());
    }

    public static boolean isOnExternalStorage(String path) {
        return path != null && path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** Whether the volume of path has room for size bytes. */
    public static boolean canStoreFile(Context context, long size, String path) {
        try {
            File dir = new File(path).getParentFile();
            while (dir != null && !dir.exists()) {
                dir = dir.getParentFile();
            }
            StatFs stat = new StatFs(dir == null ? getStorageDir() : dir.getAbsolutePath());
            return stat.getAvailableBytes() > size;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** A movie is kept on the device only if it fits. */
    public static boolean shouldCacheMovieFile(Context context, long size, String path) {
        return canStoreFile(context, size, path);
    }

    // ---- app and device ----

    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static double getScreenSizeInches() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static boolean isAmazonKindle() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isKindleDevice() {
        return isAmazonKindle() && Build.MODEL != null && Build.MODEL.startsWith("K");
    }

    public static boolean isSamsungGalaxyS5Mini() {
        return Build.MODEL != null && Build.MODEL.startsWith("SM-G800");
    }

    public static boolean isLowMemoryDevice(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager == null || manager.isLowRamDevice() || manager.getMemoryClass() <= 64;
    }

    /** Without a navigation bar to hide, the low-profile flag is used. */
    public static boolean useLowProfileUi(Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id == 0 || !context.getResources().getBoolean(id);
    }

    public static InetAddress getDeviceIpAddress(WifiManager wifiManager) {
        try {
            int ip = wifiManager.getConnectionInfo().getIpAddress();
            byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
            return InetAddress.getByAddress(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    /** The language of the app's locale: "zh-CN"/"zh-TW" for the Chinese ones. */
    public static String getLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale) || Locale.TRADITIONAL_CHINESE.equals(locale)) {
            return locale.getLanguage() + "-" + locale.getCountry();
        }
        return locale.getLanguage();
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /** A box blur of the given radius, on a copy. */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return source;
        }
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -radius; dx <= radius; dx++) {
                        int p = pixels[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
                        a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff; n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    // ---- actions ----

    public static void showKeyboard(View view, Context context) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Opens the link in a browser, or says that the device is offline. */
    public static void openUrlIfOnline(Context context, View view, String url) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            Toast.makeText(context, com.selnobex.goflexsatellite.R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(context, url, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean canSendMail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** Starts the launcher activity in a fresh task, the way a language change needs. */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("restartApp", true);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /** Sets the app-wide configuration to the chosen language. */
    public static void applyLocale(Context context) {
        Locale locale = Locale.getDefault();
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    // ==============================
    // Connection helpers (drive matching, mobile network labels)
    // ==============================

    /** "2G", "3G" or "4G"; empty for an unknown generation. */
    public static String getNetworkGenerationLabel(com.selnobex.seagatemedia.uicommon.NetworkSpeeds.NetworkSpeed speed) {
        switch (speed) {
            case TWO_G:
                return "2G";
            case THREE_G:
                return "3G";
            case FOUR_G:
                return "4G";
            default:
                return "";
        }
    }

    public static String getNetworkSpeedLabel(com.selnobex.seagatemedia.uicommon.NetworkSpeeds.NetworkSpeed speed) {
        return getNetworkGenerationLabel(speed);
    }

    /** Both devices carry the same, non-null name. */
    public static boolean isSameMediaName(com.selnobex.seagatemedia.uicommon.args.Device2 first,
            com.selnobex.seagatemedia.uicommon.args.Device2 second) {
        return first != null && second != null && first.getName() != null
                && first.getName().equals(second.getName());
    }

    /** Both devices answer at the same, non-null address. */
    public static boolean hasSameId(com.selnobex.seagatemedia.uicommon.args.Device2 first,
            com.selnobex.seagatemedia.uicommon.args.Device2 second) {
        return first != null && second != null && first.getUrl() != null
                && first.getUrl().equalsIgnoreCase(second.getUrl());
    }

    // ==============================
    // Helpers on the app's own items, devices and screens
    // ==============================

    /**
     * The item is on this device: a local file, or a download of it (its UploadItem task) has
     * finished. Other tasks, such as a copy or delete batch, leave it on the drive.
     */
    public static boolean isLocallyAvailable(com.selnobex.seagatemedia.uicommon.model.FileEntry item) {
        if (item == null) {
            return false;
        }
        if (item.isLocalPath()) {
            return true;
        }
        com.selnobex.seagatemedia.businesscommon.store.TaskHolder task = item.getTaskHolder();
        return task instanceof com.selnobex.seagatemedia.businesscommon.UploadItem
                && task.getState() == com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState.FINISHED;
    }

    /** Where the item is read from: its local path, or the drive URL of a remote item. */
    public static String getItemPath(com.selnobex.seagatemedia.uicommon.model.FileEntry item) {
        if (item == null) {
            return null;
        }
        if (!item.isLocalPath() && item instanceof com.selnobex.seagatemedia.uicommon.model.RemoteFile
                && !TextUtils.isEmpty(((com.selnobex.seagatemedia.uicommon.model.RemoteFile) item).getUrl())) {
            return ((com.selnobex.seagatemedia.uicommon.model.RemoteFile) item).getUrl();
        }
        return item.getPath();
    }

    public static String getMediaPath(com.selnobex.seagatemedia.uicommon.model.VideoItem item) {
        return getItemPath(item);
    }

    /** A video that belongs to an album. */
    public static boolean isPartOfAlbum(com.selnobex.seagatemedia.uicommon.model.VideoItem item) {
        return item != null && !TextUtils.isEmpty(item.getAlbum());
    }

    /**
     * A local file whose transfer is unfinished and is not the transfer running now: another
     * download is filling it in.
     */
    public static boolean isOtherDownloadInProgress(com.selnobex.seagatemedia.businesscommon.store.TaskHolder task,
            boolean isLocalPath, String activeDownload) {
        return isLocalPath && task != null
                && task.getState() != com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState.FINISHED
                && !TextUtils.equals(activeDownload, task.getServerId());
    }

    /** Opens the item in another app that views its type. */
    public static void openFileExternally(Activity activity, com.selnobex.seagatemedia.uicommon.model.FileEntry item) {
        String path = getItemPath(item);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toUri(path), getMimeType(item.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(activity, com.selnobex.goflexsatellite.R.string.operation_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** A folder on a partition other than the primary one. */
    public static boolean isPartitionedFile(com.selnobex.seagatemedia.data.beans.json.ServerFile file) {
        return file != null && file.getPartType() != null
                && file.getPartType() != com.selnobex.seagatemedia.data.beans.json.ServerFile.PartType.PRIMARY;
    }

    /** Primary partition first, then private, then the others; by name within each. */
    public static void sortByPartition(java.util.List<com.selnobex.seagatemedia.data.beans.json.ServerFile> files) {
        java.util.Collections.sort(files, (a, b) -> {
            int pa = a.getPartType() == null ? Integer.MAX_VALUE : a.getPartType().ordinal();
            int pb = b.getPartType() == null ? Integer.MAX_VALUE : b.getPartType().ordinal();
            if (pa != pb) {
                return pa < pb ? -1 : 1;
            }
            return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        });
    }

    /** This phone's identifier, as registered at start (see SMApplication.registerDeviceId). */
    public static String getDeviceId() {
        return com.selnobex.seagatemedia.util.ServiceLocator.<com.selnobex.seagatemedia.data.preferences.AppPreferences>get(
                com.selnobex.seagatemedia.data.preferences.AppPreferences.class).getAndroidUniqueIdentifier();
    }

    /** The URL of the drive's first top folder, the root that uploads go under. */
    public static String getFirstServerFileUrl() {
        java.util.List<com.selnobex.seagatemedia.data.beans.json.ServerFile> files =
                com.selnobex.seagatemedia.util.ServiceLocator.<com.selnobex.seagatemedia.business.BusinessManager>get(
                        com.selnobex.seagatemedia.business.BusinessManager.class).appState.getServerFiles();
        return files == null || files.isEmpty() ? "" : files.get(0).getUrl();
    }


    /** The arguments of a moments section's "show all" screen: the section's key. */
    public static com.selnobex.seagatemedia.uicommon.args.ContentArguments resolveFragmentData(
            com.selnobex.seagatemedia.ui.fragments.DataFragment fragment,
            com.selnobex.seagatemedia.uicommon.model.FileEntry item, Context context) {
        if (item == null) {
            return null;
        }
        com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument args =
                new com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument();
        args.stringArgument = item.getName();
        return args;
    }

    /** The screen's arguments with the moments section of item to play. */
    public static android.os.Bundle buildMediaMomentArgs(com.selnobex.seagatemedia.ui.fragments.DataFragment fragment,
            com.selnobex.seagatemedia.uicommon.model.FileEntry item) {
        android.os.Bundle bundle = fragment.getArguments() != null
                ? new android.os.Bundle(fragment.getArguments()) : new android.os.Bundle();
        com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument args =
                new com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument();
        args.stringArgument = item.getName();
        args.isMomentsSectionPlay = true;
        bundle.putSerializable(fragment.getString(com.selnobex.goflexsatellite.R.string.param_data_fragment_argument), args);
        return bundle;
    }

    /** Starts casting the queue at item start (the cast stand-in plays one item at a time). */
    public static void loadCastQueue(com.google.android.gms.cast.MediaQueueItem[] items, int start)
            throws com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException,
            com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException {
        if (items == null || start < 0 || start >= items.length) {
            return;
        }
        com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.getInstance().loadMedia(items[start].getMedia(), true, 0);
    }

    /** Copies the bundled help pages into the storage's help folder and marks their version. */
    public static void extractHelpFiles(Context context) {
        File helpDir = new File(getStorageDir(),
                com.selnobex.seagatemedia.uicommon.display.StorageFolder.FOLDER_HELP.getFolderName());
        try {
            copyAssets(context.getAssets(), "help", helpDir);
            helpDir.mkdirs();
            new File(helpDir, "15.ver").createNewFile();
        } catch (java.io.IOException e) {
            com.selnobex.seagatemedia.log.AppLogger.getInstance().log(java.util.logging.Level.WARNING,
                    "extractHelpFiles failed", e);
        }
    }

    private static void copyAssets(android.content.res.AssetManager assets, String path, File target)
            throws java.io.IOException {
        String[] names = assets.list(path);
        if (names == null || names.length == 0) {
            return;
        }
        target.mkdirs();
        for (String name : names) {
            String child = path + "/" + name;
            String[] grand = assets.list(child);
            if (grand != null && grand.length > 0) {
                copyAssets(assets, child, new File(target, name));
                continue;
            }
            try (InputStream in = assets.open(child);
                 java.io.OutputStream out = new java.io.FileOutputStream(new File(target, name))) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }

    /**
     * The debug "download test": fetches the drive's service firmware into the storage folder on
     * a worker thread, then tells the listener.
     */
    public static void downloadServiceFirmware(final Activity activity,
            final com.selnobex.seagatemedia.ui.dialogs.DebugDialog.DebugDownloadListener listener) {
        new Thread(() -> {
            String fileName = com.selnobex.seagatemedia.business.firmware.FirmwareManager.getFirmwarePath();
            File target = new File(getOtherFolder(), TextUtils.isEmpty(fileName) ? "firmware.bin" : fileName);
            String url = getFirstServerFileUrl();
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName)) {
                try (InputStream in = new java.net.URL(url + "/" + encodeUrlComponent(fileName)).openStream();
                     java.io.OutputStream out = new java.io.FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    com.selnobex.seagatemedia.log.AppLogger.getInstance().log(java.util.logging.Level.WARNING,
                            "downloadServiceFirmware failed", e);
                }
            }
            activity.runOnUiThread(listener::onDownloadTestFinished);
        }).start();
    }
}
