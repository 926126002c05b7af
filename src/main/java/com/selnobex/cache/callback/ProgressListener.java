/*
 * Single callback that receives an integer progress value.
 */
package com.selnobex.cache.callback;

public interface ProgressListener {
	public void onProgress(int progress);
}
