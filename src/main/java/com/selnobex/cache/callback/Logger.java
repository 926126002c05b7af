/*
 * Three abstract log forms take a tag, a throwable, or only a level and message; the default
 * methods under other names forward to them unchanged.
 */
package com.selnobex.cache.callback;

import java.util.logging.Level;

public interface Logger {

	public void log(String tag, Level level, String str);

	public void log(Level level, String str, Throwable t);

	public void log(Level level, String str);

	public default void logWithTag(String tag, Level level, String str) {
		log(tag, level, str);
	}

	public default void logThrowable(Level level, String str, Throwable t) {
		log(level, str, t);
	}

	public default void logMessage(Level level, String str) {
		log(level, str);
	}

}
