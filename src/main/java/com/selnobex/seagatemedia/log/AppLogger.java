package com.selnobex.seagatemedia.log;

import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.selnobex.cache.callback.Logger;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.PermissionResultListener;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.data.cache.CacheManager;
import com.selnobex.seagatemedia.network.jni.BaseDiscoveryManager;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.lanladex.roof.log.LogLevel;
import com.lanladex.roof.log.LoggerJNI;
import com.lanladex.roof.log.LoggerJNIListener;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.logging.Level;

public class AppLogger implements Logger, PermissionResultListener, LoggerJNIListener, Thread.UncaughtExceptionHandler {
    private static AppLogger instance;
    public static final String lineSeparator = System.getProperty("line.separator");
    public static String appName = "Seagate_Media";
    private static File logDir;
    /**
     * Read once at class load and later changed only by onPermissionResult; while false, nothing
     * goes to the file and cleanup returns early.
     */
    private static boolean storageEnabled = PermissionManager.isStorageGranted();
    public static boolean verbose = false;
    public static boolean disabled = false;
    private static final String TAG = "a";
    private boolean crashlyticsEnabled;

    // number of files in the log directory above which rotated logs get cleaned up
    private static final Integer MAX_LOG_FILES = 5;

    private LogWriterThread writerThread;

    public class LogRecord {
        Level level;
        String message;

        public LogRecord(Level l, String m) {
            level = l;
            message = m;
        }

        public Level getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }
    }

    // A thread to write data in queue to a particular file
    private class LogWriterThread extends Thread {
        private volatile boolean signalled;
        private final Object queueLock = new Object();
        private final Object waitLock = new Object();
        private final Queue<LogRecord> queue = new LinkedList<LogRecord>();

        @Override
        public void run() {
            // keep running until an empty message is taken from the queue
            while (true) {
                // if there is something on the queue
                if (hasPending()) {
                    // take it
                    LogRecord logRecord = dequeue();
                    // A null or empty message ends the writer for good; records queued after it
                    // are never written.
                    if (logRecord.getMessage() == null || logRecord.getMessage().isEmpty()) {
                        break;
                    }

                    try {
                        String message = logRecord.getMessage().replaceAll(lineSeparator, "<newline>");

                        writeToFile(logRecord.getLevel(), message);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to log " + e.getMessage());
                    }
                }
                // otherwise wait until it has something to process
                else {
                    // Set before taking waitLock, so an enqueue arriving in between clears it and
                    // the loop skips the wait; the while also absorbs spurious wakeups.
                    synchronized (queueLock) {
                        signalled = queue.isEmpty();
                    }

                    synchronized (waitLock) {
                        try {
                            while (signalled) {
                                waitLock.wait();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "InterruptedException in FileWriterThread while waiting", e);
                        }
                    }
                }
            }
        }

        private void writeToFile(Level lvl, String msg) {
            boolean needsCleanup = false;
            BufferedOutputStream writer = null;
            //check if sd data is usable or not
            if (SecondaryStorageDetector.isStorageWritable(MediaUtils2.getStorageRoot())) {
                try {
                    //Check for logs directory in sd data
                    if (logDir == null) {
                        logDir = MediaUtils2.getOtherFolder();

                        if (logDir == null) {
                            Log.e(TAG, "Failed to create debug dir !!!");
                            return;
                        }
                    }

                    String todayFileName = appName + ".txt";

                    /*
                     * Check if appName already exists in logs directory
                     */
                    File logFile = new File(logDir, todayFileName);
                    // Rotation at over 1 MiB (1048576 bytes): the file gets a timestamped name and
                    // the next append starts a new one.
                    if (logFile.exists() && logFile.length() > (1024 * 1024)) {
                        // rename file to name: appNameyyyy_M_d_H_m_s_Old.txt

                        Calendar cal = Calendar.getInstance();

                        // Calendar.MONTH is 0-based, hence +1. Fields are not zero-padded, so
                        // names do not sort by time.
                        String oldFileName = String.format(appName + "%d_%d_%d_%d_%d_%d_Old.txt",
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH) + 1,
                                cal.get(Calendar.DAY_OF_MONTH),
                                cal.get(Calendar.HOUR_OF_DAY),
                                cal.get(Calendar.MINUTE),
                                cal.get(Calendar.SECOND));
                        File newOldFile = new File(logDir, oldFileName);
                        logFile.renameTo(newOldFile);
                        // Cleanup is requested only on rotation with more than 5 files present; it
                        // runs in finally, so a failed write still triggers it.
                        if (logDir.listFiles().length > MAX_LOG_FILES) {
                            needsCleanup = true;
                        }
                    } else if (!logFile.exists()) {
                        logDir = MediaUtils2.getOtherFolder();
                        if (logDir == null && !logFile.createNewFile()) {
                            Log.e(TAG, "Failed to create app log file !!!");
                            return;
                        }
                    }

                    // Opened in append mode and closed for every record.
                    writer = new BufferedOutputStream(
                            new FileOutputStream(logFile, true));

                    // time message was logged
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Line form: "[AppVer:x]-[FwVer:y] LEVEL yyyy-MM-dd HH:mm:ss message", with
                    // "none" for missing versions, ended by CRLF.
                    String date = formatter.format(new Date(System.currentTimeMillis()))
                            .toString();

                    String appVersion = MediaUtils2.getAppVersion(ServiceLocator
                            .get(SMApplication.class).getApplicationContext());
                    String firmwareVersion = FirmwareManager.getFullVersion();

                    // write to file
                    writeBytes(writer, String.format("[AppVer:%s]-[FwVer:%s] %s %s %s",
                            TextUtils.isEmpty(appVersion) ? "none" : appVersion,
                            TextUtils.isEmpty(firmwareVersion) ? "none" : firmwareVersion,
                            lvl.getName(), date, msg));
                    writeBytes(writer, "\r\n");

                    writer.flush();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to add logs in file !!!", e);
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Failed to close log file", e);
                        }
                    }
                    if (needsCleanup) {
                        deleteRotatedLogs();
                    }
                }
            }
        }

        /**
         * Writes the string input to the stream in UTF-8 format.
         *
         * @param stream a buffered output stream
         * @param string the text to write
         * @throws IOException if writing to the stream fails
         */
        private void writeBytes(BufferedOutputStream stream, String string) throws IOException {
            // The text is encoded as UTF-8 so no character loses data.
            stream.write(string.getBytes("UTF-8"));
        }

        // send a signal to the waiting thread
        private void notifyWriter() {
            // Only wakes a writer that flagged itself waiting; otherwise its next hasPending()
            // sees the record.
            if (signalled) {
                signalled = false;
                synchronized (waitLock) {
                    waitLock.notifyAll();
                }
            }
        }

        public void enqueue(Level lvl, String msg) {
            synchronized (queueLock) {
                queue.add(new LogRecord(lvl, msg));
                // Called while holding queueLock, so the lock order is queueLock then waitLock;
                // the writer never holds both.
                writerThread.notifyWriter();
            }
        }

        private LogRecord dequeue() {
            synchronized (queueLock) {
                return queue.remove();
            }
        }

        private boolean hasPending() {
            synchronized (queueLock) {
                return !queue.isEmpty();
            }
        }
    }

    /**
     * When disabled, writerThread stays null and no listeners are installed; writeLog returns
     * early in that case.
     */
    protected AppLogger() {
        if (!disabled) {
            // start up the background thread to write to the file
            writerThread = new LogWriterThread();
            writerThread.start();
            BaseDiscoveryManager.getInstance();
            LoggerJNI.setLoggerJNIListener(this);
            LoggerJNI.installLoggerHandler(LogLevel.WarningLevel);
        }
    }

    /**
     * Lazily creates the instance. disabled must be set before the first call, since it is read
     * only then.
     */
    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
            if (!disabled) {
                // set the uncaughtException Handler
                Thread.setDefaultUncaughtExceptionHandler(instance);
                CacheManager.registerListener(instance);
            }
        }
        return instance;
    }

    public static void updateLogFilePath() {
        logDir = MediaUtils2.getOtherFolder();
        if (logDir == null) {
            Log.e(TAG, "SL Failed to update log file path");
        }
    }

    /**
     * Delete the logs that are expired that is one day old
     */
    public static synchronized void deleteExpiredLogs() {
        if (!storageEnabled) {
            return;
        }
        try {
            if (logDir == null) {
                logDir = MediaUtils2.getOtherFolder();
                if (logDir == null) {
                    return;
                }

            }
            // Deletion runs on a new thread, so the synchronized method returns before any file is
            // removed.
            Thread threadToRemoveLogs = new Thread(new Runnable() {
                public void run() {
                    try {
                        /*
                         * Now delete the log files
                         */
                        File[] filesArray = logDir.listFiles();
                        if (filesArray == null) {
                            return;
                        }
                        long todayDateMilies = new Date().getTime();
                        // 24 h = 86,400,000 ms. The current log matches the name test too and goes
                        // if untouched that long.
                        long defaultDaysToKeep = 1 * 24 * 60 * 60 * 1000;

                        for (File f : filesArray) {
                            if (f.isHidden() || f.isDirectory()) {
                                continue;
                            }

                            long lastModified = todayDateMilies - f.lastModified();
                            boolean isOldFile = lastModified > defaultDaysToKeep;

                            // only if the file is oldfile and file should start
                            // with appName then only the file will be deleted
                            if (f.getName().startsWith(appName) && f.getName().endsWith(".txt")
                                    && isOldFile) {
                                f.delete();
                            }
                        }
                    } catch (Exception e) {
                        getInstance().log(Level.WARNING,
                                "Failed to delete logs file in thread" + e);
                    }

                }
            });
            threadToRemoveLogs.start();

        } catch (Exception e) {
            getInstance().log(Level.WARNING, "Failed to delete logs file" + e);
        }
    }

    public static synchronized void deleteRotatedLogs() {
        if (!storageEnabled) {
            return;
        }
        try {
            if (logDir == null) {
                logDir = MediaUtils2.getOtherFolder();
                if (logDir == null) {
                    return;
                }
            }
            Thread threadToRemoveLogs = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Now delete the log file who is rotated file
                        File[] filesArray = logDir.listFiles();
                        if (filesArray == null) {
                            return;
                        }
                        long todayDateMilies = new Date().getTime();
                        long defaultHoursToKeep = 5 * 60 * 60 * 1000;

                        for (File f : filesArray) {
                            if (f.isHidden() || f.isDirectory()) {
                                continue;
                            }

                            long lastModified = todayDateMilies - f.lastModified();
                            // 5 h = 18,000,000 ms. A negative age (modified in the future) also
                            // counts as old.
                            boolean isOldFile = lastModified < 0 || lastModified > defaultHoursToKeep;

                            // only if the file is oldfile, its name starts with
                            // appName and ends with "Old.txt" and the directory
                            // holds too many files, the file will be deleted
                            if (f.getName().startsWith(appName) && f.getName().endsWith("Old.txt")
                                    && isOldFile) {
                                // Uses the listing length taken before any deletion, so once it
                                // exceeds 5, every matching old rotated file goes, not just enough
                                // to reach 5.
                                if (filesArray.length > MAX_LOG_FILES) {
                                    f.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        getInstance().log(Level.WARNING,
                                "Failed to delete logs file in thread" + e);
                    }
                }
            });
            threadToRemoveLogs.start();
        } catch (Exception e) {
            getInstance().log(Level.WARNING, "Failed to delete logs file" + e);
        }
    }

    /**
     * @param crashlyticsEnabled whether messages are also sent to Crashlytics
     */
    public void setCrashlyticsEnabled(boolean crashlyticsEnabled) {
        this.crashlyticsEnabled = crashlyticsEnabled;
    }

    /**
     * Logs the description of the throwable; with logStack set its stack trace
     * instead, and the throwable itself is passed on as well.
     *
     * @param e the exception object
     * @param logStack tells whether or not to log the stack trace and pass the throwable along.
     */
    public void logThrowable(Level level, Throwable e, boolean logStack) {
        if (disabled) {
            return;
        }
        if (logStack) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream writer = new PrintStream(baos);
            e.printStackTrace(writer);
            writer.flush();
            String msg = baos.toString();
            // writeLog skips e.getMessage(), which the trace's first line (e.toString())
            // already holds, and takes the Crashlytics branch for throwables.
            writeLog(level, msg, e, false);
        } else {
            writeLog(level, e.toString(), null, false);
        }
    }

    private void writeLog(Level level, String msg, Throwable e, boolean sdOnly) {
        if (disabled) {
            return;
        }

        // A null msg becomes ""; the exception message is appended after a space unless msg
        // already holds it.
        String msgToLog = msg != null ? msg : "";
        String exc = e != null && e.getMessage() != null ? e.getMessage() : "";
        if (!msgToLog.contains(exc)) {
            msgToLog += msgToLog.isEmpty() ? exc : " " + exc;
        }

        // messages of this kind are not logged
        if (msgToLog.contains("does not fit in tlv")) {
            return;
        }

        try {
            if (storageEnabled && !sdOnly && !msgToLog.isEmpty()) {
                // queue the message for the log file
                writerThread.enqueue(level, msgToLog.length() > 2000 ? msgToLog.substring(0, 2000)
                        : msgToLog);
            }
            if (crashlyticsEnabled) {
                if (e != null) {
                    //send to Crashlytics if enabled
                    Crashlytics.log((msgToLog.length() > 1000) ? msgToLog.substring(0, 1000) : msgToLog);
                } else {
                    //send to Crashlytics if enabled
                    Crashlytics.log(level + " " + ((msgToLog.length() > 1000) ? msgToLog.substring(0, 1000) : msgToLog));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to add log data in file, reason: ", ex);
        }
    }

    /** Whether log records are written (logging was not disabled before the first use). */
    public static boolean isLoggingEnabled() {
        return !disabled;
    }

    public static boolean isLoggingBlocked() {
        return false;
    }

    @Override
    public void log(Level level, String msg) {
        writeLog(level, msg, null, false);
    }

    @Override
    public void log(Level level, String msg, Throwable exception) {
        writeLog(level, msg, exception, false);
    }

    public void logWithDetail(Level level, String msgType, String msg) {
        writeLog(level, msgType + " " + msg, null, false);
    }

    public void logSevere(String msg) {
        writeLog(Level.SEVERE, msg, null, false);
    }

    public void logSevereToFile(String msg) {
        writeLog(Level.SEVERE, msg, null, true);
    }

    public void logWithClassName(Class clazz, Level level, String msg) {
        writeLog(level, clazz.getSimpleName() + ": " + msg, null, false);
    }

    public void logThrowableWithStack(Level level, Throwable thrown) {
        logThrowable(level, thrown, true);
    }

    public void logInfo(String msg) {
        writeLog(Level.INFO, msg, null, false);
    }

    public void logInfoToFile(String msg) {
        writeLog(Level.INFO, msg, null, true);
    }

    public void logWithPrefix(String prefix, Level level, String msg, Throwable exception) {
        writeLog(level, prefix + ": " + msg, exception, false);
    }

    public void logThrowableWithPrefix(String prefix, Level level, Throwable thrown) {
        if (thrown.getMessage() != null) {
            writeLog(level, prefix + ": " + thrown.getMessage(), thrown, false);
        } else {
            writeLog(level, prefix, thrown, false);
        }

    }

    // The names the other classes call for the same three Logger entries: a message, a message
    // with its throwable, and a tagged message.

    public void logWithLevel(Level level, String msg) {
        log(level, msg);
    }

    public void debug(String msg) {
        log(Level.FINE, msg);
    }

    public void logTagged(String tag, Level level, String msg) {
        log(tag, level, msg);
    }

    public void logWithThrowable(Level level, String msg, Throwable exception) {
        log(level, msg, exception);
    }

    public void logMessageWithThrowable(Level level, String msg, Throwable exception) {
        log(level, msg, exception);
    }

    public void logWithError(Level level, String msg, Throwable exception) {
        log(level, msg, exception);
    }

    public void logWithException(Level level, String msg, Throwable exception) {
        log(level, msg, exception);
    }

    public void logException(Level level, String msg, Throwable exception) {
        log(level, msg, exception);
    }

    public void logWithMessage(Level level, String msg, Throwable exception) {
        log(level, msg, exception);
    }

    public void logWithTag(Level level, String tag, String msg) {
        log(tag, level, msg);
    }

    /** A throwable with its message. */
    public void log(Level level, Throwable thrown) {
        logThrowable(level, thrown, false);
    }

    public void logWithClassName(String className, Level level, String msg) {
        writeLog(level, className + ": " + msg, null, false);
    }

    /** A message with a detail string, as logWithDetail. */
    public void log(Level level, String msgType, String msg) {
        logWithDetail(level, msgType, msg);
    }

    /** A tagged throwable. */
    public void log(String tag, Level level, Throwable thrown) {
        writeLog(level, tag + ": " + thrown, thrown, false);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The record is queued, then an empty record ends the writer once the queue is written;
        // exit waits for that.
        logThrowable(Level.SEVERE, e, true);
        if (writerThread != null && t != writerThread) {
            writerThread.enqueue(Level.SEVERE, "");
            try {
                writerThread.join();
            } catch (InterruptedException ie) {
                Log.e(TAG, "Interrupted while waiting for the log writer", ie);
            }
        }
        // exit the application after logging the exception
        System.exit(1);
    }

    @Override
    public void log(String key, Level level, String msg) {
        writeLog(level, key + ": " + msg, null, false);
    }

    // Log JNI
    @Override
    public void log(String levelStr, int level, String msg) {
        writeLog(toJavaLevel(level), levelStr + ": " + msg, null, false);
    }

    private Level toJavaLevel(int wlvl) {
        // Relies on LogLevel ordinals: Critical and Error map to SEVERE, Warning to WARNING, all
        // else to INFO.
        if (wlvl == LogLevel.CriticalLevel.ordinal() || wlvl == LogLevel.ErrorLevel.ordinal()) {
            return Level.SEVERE;
        }
        if (wlvl == LogLevel.WarningLevel.ordinal()) {
            return Level.WARNING;
        }
        return Level.INFO;
    }

    @Override
    public void onPermissionResult(PermissionGroup groupId, boolean previousGrantedStatus,
            boolean isGranted) {
        if (groupId == PermissionGroup.STORAGE) {
            // Only a change to granted triggers expired-log cleanup; otherwise the flag just
            // mirrors isGranted. Other groups are ignored.
            if (previousGrantedStatus != isGranted && isGranted == true) {
                storageEnabled = true;
                deleteExpiredLogs();
            } else {
                storageEnabled = isGranted;
            }
        }

    }

}
