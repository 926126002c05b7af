/*
 * Outcome callback for a file load: key, result, file, and whether download was allowed.
 */
package com.selnobex.cache.file;

import java.io.File;

public interface LoadListener {
	
	public static enum LoadResult {
		LOAD_OK,
		LOAD_FAILED,
		LOAD_FATAL_ERROR
	}

	public void onLoadComplete(String key, LoadResult error, File file, boolean remote);
}
