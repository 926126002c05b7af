/*
 * Callbacks for an image load: the bitmap with a fade flag, errors, and progress.
 */
package com.selnobex.cache.callback;

import android.graphics.Bitmap;

public interface ImageLoadListener {
	
	public void setImage(Bitmap image, boolean fadein);
	
	public void onError(Object loadTask, boolean notCached);
	
	public void onProgressUpdate(int progress);
}
