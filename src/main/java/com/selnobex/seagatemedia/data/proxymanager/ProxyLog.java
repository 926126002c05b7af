/*
 * Holds the static logging switches and state shared by the proxy classes. Subclasses such as
 * DownloadHttpRequest test verbose or errorLogging before calling log, so message strings are
 * built only when a switch is on. initLogFile sets the log folder, and LogViewUpdater ties a
 * TextView and a ToggleButton to the shared log text and the enable switch.
 */
package com.selnobex.seagatemedia.data.proxymanager;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnobex.seagatemedia.util.MediaUtils2;

import java.io.File;
import java.io.OutputStream;

public class ProxyLog {


	public static void initLogFile() {
		logFile = MediaUtils2.getOtherFolder();
		
		// getOtherFolder may give null; logFile then stays null and only an Android error line
		// records it.
		if (logFile == null) {
			Log.e("Proxy", "PL Failed to update log file path");
		}
	}


	static public final int ERROR = Integer.MIN_VALUE;
	static public final int VERBOSE = 2;
	
	
	public static boolean verbose = false;
	public static boolean infoEnabled = false;
	public static boolean warnEnabled = false;
	public static boolean errorLogging = true;

	public static boolean networkLogging = false;
	
	// **********************************************************
	// ********************* LOG FUNCTIONS **********************
	// **********************************************************


	static public boolean dumpEnabled = false;
	/** Extra log switches: bit 2 traces ranges, bit 8 dumps response headers. */
	static public int logFlags = 0;
	static File logFile;
	static TextView logView;
	static ToggleButton logToggle;
	static String logText;

	/**
	 * The tag uses the ProxyManager class name, not ProxyLog.
	 */
	private static final String TAG = ProxyManager.class.getSimpleName();

	public static int defaultCode = -5;
	public static int initialCode = -1;
	public static int resultCode = -1;

	static public void setLoggingEnabled(boolean enabled) {
	}

	public static void logWithThrowable(int verbosity, String format,
			Throwable throwable, Object ... args) {
	}

	public static void log(int verbosity, String format, Object ... args) {
	}

	public static void logLongs(int verbosity, String format, long long0,
			long long1, long long2, long long3, long long4, long long5) {
	}
	
	static public void flushLog() {
	}

	static OutputStream logStream = null;
	static Object lock = new Object();

	static byte[] buffer = new byte[40];


	static class LogViewUpdater implements CompoundButton.OnCheckedChangeListener, Runnable {
		
		@Override
		public void run() {
			
			// Android requires TextView updates on the main thread, so this Runnable must run
			// there; a null logView skips the update.
			if (logView != null) {
				logView.setText(logText);
			}

			
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Reads logToggle rather than the isChecked argument, so logToggle must be set before
			// the listener fires.
			setLoggingEnabled(logToggle.isChecked());
		}

	}
	
	/**
	 * One updater instance is shared by all users of this class.
	 */
	static LogViewUpdater downloadRequest = new LogViewUpdater();

	
}
