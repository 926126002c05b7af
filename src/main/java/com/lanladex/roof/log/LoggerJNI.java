package com.lanladex.roof.log;

import com.lanladex.common.tools.ESystem;

public class LoggerJNI {

	/**
	 * Stays null until setLoggerJNIListener is called, and setting it to null stops delivery
	 * again.
	 */
	private static LoggerJNIListener loggerJNIListener = null;

	/**
	 * Install the handler to Roof library logs
	 * 
	 * @param logLevel
	 *            minimum log level to report
	 */
	public static void installLoggerHandler(LogLevel logLevel) {
		// The native handler is installed only on Android; on other platforms this call does
		// nothing.
		if (ESystem.guess() == ESystem.ANDROID) {
			installLoggerHandler(logLevel.getLevel());
		}
	}

	/**
	 * Remove the JNI handler to Roof library logs
	 * 
	 */
	public static native void removeLoggerHandler();

	/**
	 * Set the listener for Roof library logs
	 * 
	 * @param logListener
	 *            Listener for Roof library logs
	 */
	public static void setLoggerJNIListener(LoggerJNIListener logListener) {
		loggerJNIListener = logListener;
	}

	private static void log(String tag, int level, String msg) {
		// Messages are dropped silently while no listener is set.
		if (loggerJNIListener != null)
			loggerJNIListener.log(tag, level, msg);
	}

	/**
	 * Install the handler to Roof library logs
	 * 
	 * @param level
	 *            minimum log level to report
	 */
	private static native void installLoggerHandler(int level);
}
