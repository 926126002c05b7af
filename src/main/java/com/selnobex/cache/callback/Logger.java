package com.selnobex.cache.callback;

import java.util.logging.Level;

/**
 * Logging sink with tagged, throwable and plain variants, each taking a java.util.logging level.
 */
public interface Logger {

	public void logWithTag(String tag, Level level, String str);

	public void logThrowable(Level level, String str, Throwable t);

	public void logMessage(Level level, String str);

}
