package com.selnobex.cache.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.library.imagezoom.ImageViewTouch;
import android.widget.ImageView;

import com.selnobex.cache.BackgroundTask;
import com.selnobex.cache.DelegatingLogger;
import com.selnobex.cache.callback.ImageLoadListener;
import com.selnobex.cache.callback.ProgressListener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.logging.Level;

/**
 * This class wraps up completing some arbitrary long running work when loading a bitmap to an
 * ImageView. It handles things like using a memory and disk cache, running the work in a background
 * thread and setting a placeholder image.
 */
public abstract class ImageWorker {

	private boolean fadeIn = true;
	private boolean exitTasksEarly = false;
	protected boolean pauseWork = false;
	private final Object pauseLock = new Object();
	protected Resources resources;

	private Bitmap loadingImage;

	private ImageCache imageCache;
	protected ImageCache.CacheParams cacheParams;

	private OnCompleteListener loadListener;

	public int getThreadCount() {
		// Sets the core pool size applied by each new BitmapWorkerTask.
		return isMemoryLow() ? 1 : 5;
	}

	protected ImageWorker(Context context) {
		resources = context.getResources();
	}

	/**
	 * Load an image specified by the data parameter into an ImageView (override {@link
	 * #processBitmap(Object, ProgressListener, boolean)} to define the processing logic). A memory and disk
	 * cache will be used if an {@link ImageCache} has been added using {@link
	 * #setImageCache(ImageCache)}. If the image is found in the memory cache, it is set immediately,
	 * otherwise a {@link BackgroundTask} will be created to asynchronously load the bitmap.
	 *
	 * @param data The URL of the image to download.
	 * @param imageView The ImageView to bind the downloaded image to.
	 */
	public void loadImage(Object data, ImageView imageView, int placeHolderRes, boolean useAnimation, boolean cacheInDisk, boolean cacheInMemory) {
		if (data == null) {
			return;
		}
		// To resume loading process if exit early
		if (exitTasksEarly) {
			// The exit flag is shared by all tasks, so a new request also lets tasks still queued
			// after cancelAllTasks run to completion.
			setExitTasksEarly(false);
		}

		Bitmap bitmap = null;

		if (imageCache != null && cacheInMemory) {
			bitmap = imageCache.getBitmapFromMemory(String.valueOf(data));
		}

		if (bitmap != null) {
			// A memory hit is shown at once, so any placeholder background is removed.
			if(placeHolderRes != 0 && imageView.getBackground() != null) {
				imageView.setBackgroundResource(0);
			}
			imageView.setImageBitmap(bitmap);
		} else if (ImageWorker.cancelPotentialWork(data, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView, useAnimation, cacheInDisk);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingImage, task);
			imageView.setImageDrawable(asyncDrawable);

			// Set after the AsyncDrawable so the placeholder shows behind the loading image.
			if(placeHolderRes != 0)
				imageView.setBackgroundResource(placeHolderRes);

			// The AsyncDrawable must be bound before executing. Otherwise getAttachedImageView
			// could return null in the background and the task would skip loading.
			task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, data);
		}
	}

	/**
	 * Load an image specified by the data parameter into an ImageView (override {@link
	 * #processBitmap(Object, ProgressListener, boolean)} to define the processing logic). A memory and disk
	 * cache will be used if an {@link ImageCache} has been added using {@link
	 * #setImageCache(ImageCache)}. If the image is found in the memory cache, it is set immediately,
	 * otherwise a {@link BackgroundTask} will be created to asynchronously load the bitmap.
	 *
	 * @param data The URL of the image to download.
	 * @param imageView The ImageView to bind the downloaded image to.
	 */
	public void loadImage(Object data, ImageView imageView, int placeHolderRes, boolean useAnimation) {
		loadImage(data, imageView, placeHolderRes, useAnimation, true, true);
	}

	/**
	 * Load an image specified by the data parameter into an ImageView (override {@link
	 * #processBitmap(Object, ProgressListener, boolean)} to define the processing logic). A memory and disk
	 * cache will be used if an {@link ImageCache} has been added using {@link
	 * #setImageCache(ImageCache)}. If the image is found in the memory cache, it is set immediately,
	 * otherwise a {@link BackgroundTask} will be created to asynchronously load the bitmap.
	 *
	 * @param data The URL of the image to download.
	 * @param imageView The ImageView to bind the downloaded image to.
	 */
	public void loadImage(Object data, ImageView imageView, int placeHolderRes) {
		loadImage(data, imageView, placeHolderRes, false);
	}

	/**
	 * Load an image specified by the data parameter into an ImageView (override {@link
	 * #processBitmap(Object, ProgressListener, boolean)} to define the processing logic). A memory and disk
	 * cache will be used if an {@link ImageCache} has been added using {@link
	 * #setImageCache(ImageCache)}. If the image is found in the memory cache, it is set immediately,
	 * otherwise a {@link BackgroundTask} will be created to asynchronously load the bitmap.
	 *
	 * @param data The URL of the image to download.
	 * @param placeHolder The ImageView the pending task is attached to
	 * @param listener Listener for downloading progress update.
	 */
	public void loadImage(Object data, ImageView placeHolder, ImageLoadListener listener, boolean useAnimation, boolean cacheInDisk, boolean cacheInMemory) {
		if (data == null) {
			// The listener is told of the failure with null data.
			if(listener != null)
				listener.onError(data, useAnimation);
			return;
		}
		// To resume loading process if exit early
		if (exitTasksEarly) {
			setExitTasksEarly(false);
		}

		Bitmap bitmap = null;

		if (imageCache != null && cacheInMemory) {
			bitmap = imageCache.getBitmapFromMemory(String.valueOf(data));
			if (bitmap != null) {
				listener.setImage(bitmap, useAnimation);
				return;
			}
		}

		// Reached on a memory miss, or when memory caching is off or no cache is set.
		if (ImageWorker.cancelPotentialWork(data, placeHolder)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(placeHolder, listener, useAnimation, cacheInDisk);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(resources, loadingImage, task);
			if(placeHolder instanceof ImageViewTouch) {
				placeHolder.setTag(asyncDrawable);
			} else {
				placeHolder.setImageDrawable(asyncDrawable);
			}
			task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, data);
		}
	}

	public void loadImage(Object data, ImageView imageView, ImageLoadListener listener, boolean useAnimation) {
		this.loadImage(data, imageView, listener, useAnimation, true, true);
	}

	/**
	 * Get Bitmap from cache. If not exist, download.
	 */

	public Bitmap getBitmap(Object data) {
		if (data == null) {
			return null;
		}

		if (exitTasksEarly) {
			setExitTasksEarly(false);
		}

		// Non-http data is loaded synchronously on the calling thread without consulting the
		// cache. Http data is only looked up in memory, then in the cache, and yields null when
		// neither has it or when no cache is set.
		if (!isHttpUrl(String.valueOf(data))) {
			return downloadBitmap(String.valueOf(data), true);
		}

		if (imageCache != null) {
			Bitmap bitmap = imageCache.getBitmapFromMemory(String.valueOf(data));
			if (bitmap == null) {
				bitmap = imageCache.getBitmap(String.valueOf(data));
			}
			return bitmap;
		}
		return null;
	}

	public void preload(Object data) {
		this.preload(data, false);
	}

	public void preload(Object data, boolean cacheInDisk) {
		if (data == null) {
			return;
		}
		if (exitTasksEarly) {
			setExitTasksEarly(false);
		}
		// No view is bound, so the result is reported only through loadListener.
		BitmapWorkerTask task = new BitmapWorkerTask(cacheInDisk);
		task.executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, data);
	}

	private boolean isHttpUrl(String url) {
		return url.startsWith("http");
	}

	/**
	 * Subclasses should override this to define any processing work that must happen to produce the
	 * final bitmap. This will be executed in a background thread and be long running. For example, you
	 * could resize a large bitmap here, or pull down an image from the network.
	 *
	 * @param data The data to identify which image to process, as provided by
	 * {@link com.selnobex.cache.image.ImageWorker#loadImage(Object, android.widget.ImageView,
	 * int)}
	 * @param listener to provide download progress info
	 * @return The processed bitmap
	 */
	protected abstract Bitmap processBitmap(Object data, ProgressListener listener, boolean cacheInDisk);

	/**
	 * Loads the bitmap for data that is not an http URL.
	 */
	protected abstract Bitmap downloadBitmap(String url, boolean cacheInDisk);

	/**
	 * Returns true when memory is low; loading then runs on a single thread.
	 */
	public abstract boolean isMemoryLow();

	/**
	 * Adds an {@link ImageCache} to this worker.
	 *
	 * @param cache The image cache to use.
	 */
	public void setImageCache(ImageCache cache) {
		imageCache = cache;
		// Requires a non-null cache. getCacheDirectory depends on the config read here.
		cacheParams = imageCache.getConfig();
	}

	public String getCacheDirectory() {
		// Throws if setImageCache has not been called.
		return cacheParams.uniqueName;
	}

	public void flushCacheAsync() {
		CommandTask task = new CommandTask();
		task.execute(Integer.valueOf(1));
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	/**
	 * Returns true if the current download has been canceled or if there was no download in progress on
	 * this image view. Returns false if the download in progress deals with the same url.
	 *
	 * @param data The url of the image to download.
	 * @param imageView The ImageView to bind the download to.
	 * @return True if the download was cancelled, false otherwise.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			// A task already running for equal data is left alone and false is returned, so no
			// duplicate task is started. A task for other data, or one not yet started (data still
			// null), is cancelled.
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active work task (if any) associated with this imageView. null if
	 * there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable itemImage;
			// ImageViewTouch views keep the AsyncDrawable in their tag instead of their drawable.
			// This must match how loadImage binds it and how deliverBitmap clears the tag.
			if(imageView instanceof ImageViewTouch) {
				itemImage = (Drawable)imageView.getTag();
			} else {
				itemImage = imageView.getDrawable();
			}
			if (itemImage instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) itemImage;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	/**
	 * The background task that will asynchronously load the image.
	 */
	private class BitmapWorkerTask extends BackgroundTask {
		private Object data;
		/**
		 * Weak references keep a running task from holding on to the view or listener.
		 */
		private final WeakReference<ImageView> imageViewRef;
		private final WeakReference<ImageLoadListener> listenerRef;
		private final ProgressListener progressCallback = new ProgressListener() {

			@Override
			public void onProgress(int progress) {
				// Progress is passed on through publishProgress, so reportProgress receives it as
				// values[0].
				BitmapWorkerTask.this.publishProgress(new Integer[]{Integer.valueOf(progress)});
			}
		};

		@Override
		protected Object doInBackground(Object... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverBitmap((Bitmap) result);
		}

		@Override
		protected void onCancelled(Object result) {
			releaseWaiters((Bitmap) result);
		}

		@Override
		protected void onProgressUpdate(Object[] progress) {
			reportProgress((Integer[]) progress);
		}

		private final boolean animate;
		private final boolean useDiskCache;
		private final boolean hasNoView;

		public BitmapWorkerTask(ImageView imageView, ImageLoadListener listener, boolean animate, boolean useDiskCache) {
			imageViewRef = new WeakReference<ImageView>(imageView);
			listenerRef = new WeakReference<ImageLoadListener>(listener);
			hasNoView = false;
			this.animate = animate;
			this.useDiskCache = useDiskCache;
			setPoolSize(getThreadCount());
		}

		public BitmapWorkerTask(ImageView imageView, boolean animate, boolean useDiskCache) {
			imageViewRef = new WeakReference<ImageView>(imageView);
			listenerRef = null;
			hasNoView = false;
			this.animate = animate;
			this.useDiskCache = useDiskCache;
			setPoolSize(getThreadCount());
		}

		public BitmapWorkerTask(boolean useDiskCache) {
			imageViewRef = null;
			listenerRef = null;
			hasNoView = true;
			animate = true;
			this.useDiskCache = useDiskCache;
			setPoolSize(getThreadCount());
		}

		private void setPoolSize(int maxPool) {
			// The core size is only changed when it differs, so every new task resizes the pool to
			// 1 or 5 according to isMemoryLow at construction time.
			if (threadPoolExecutor.getCorePoolSize() != maxPool) {
				threadPoolExecutor.setCorePoolSize(maxPool);
			}
		}

		protected Bitmap loadBitmap(Object... params) {
			data = params[0];
			final String dataString = String.valueOf(data);
			Bitmap bitmap = null;

			// True if the data is an http URL (read from the cache rather than downloaded)
			boolean stored = true;

			// Wait here if work is paused and the task is not cancelled
			synchronized (pauseLock) {
				// The loop rechecks the flag after every wakeup, because a notify can come from a
				// cancellation rather than a resume. An interrupt is swallowed and the thread goes
				// back to waiting, so only clearing pauseWork or cancelling the task ends the
				// wait.
				while (pauseWork && ! isCancelled()) {
					try {
						pauseLock.wait();
					} catch (InterruptedException ex) {
					}
				}
			}

			// Download if cache is enabled
			if (imageCache != null && ! isCancelled() && (hasNoView || getAttachedImageView() != null)
				&& ! exitTasksEarly) {
				// Non-http data is loaded through downloadBitmap. Only http data is read from the
				// cache, and stored records which case applied for addBitmap.
				stored = isHttpUrl(dataString);
				if (!stored) {
					bitmap = downloadBitmap(dataString, useDiskCache);
				} else {
					bitmap = imageCache.getBitmap(dataString);
				}
			}

			// If the bitmap was not found in the cache and this task has not been cancelled by
			// another thread and the ImageView that was originally bound to this task is still
			// bound back to this task and our "exit early" flag is not set then try
			// processing bitmap from original source.
			if (bitmap == null && ! isCancelled() && (hasNoView || getAttachedImageView() != null)
				&& ! exitTasksEarly) {
				bitmap = ImageWorker.this.processBitmap(params[0], progressCallback, useDiskCache);
			}

			// If the bitmap was processed and the image cache is available, then add the processed
			// bitmap to the cache for future use. Note we don't check if the task was cancelled or
			// exitTasksEarly here, this is because we want to be sure the work is completed and the
			// image is completely loaded before being put in the cache.
			if (bitmap != null && imageCache != null) {
				imageCache.addBitmap(dataString, bitmap, useDiskCache, stored);
			}

			return bitmap;
		}

		protected void reportProgress(Integer... values) {
			super.onProgressUpdate(values);

			if (listenerRef != null) {
				final ImageLoadListener listener = listenerRef.get();
				if (listener != null) {
					listener.onProgressUpdate(values[0]);
				}
			}
		}

		protected void deliverBitmap(Bitmap bitmap) {
			// A cancelled or exiting task never shows its result. A view-bound task then reports
			// nothing, while a preload reports LOAD_FAILED.
			if (isCancelled() || exitTasksEarly) {
				bitmap = null;
			}

			if (!hasNoView) {
				final ImageView imageView = getAttachedImageView();
				if (bitmap != null && imageView != null) {
					if (listenerRef != null) {
						// Clearing the tag unbinds the task from an ImageViewTouch, so later calls
						// find no pending work.
						imageView.setTag(null);
						final ImageLoadListener listener = listenerRef.get();
						if (listener != null) {
							listener.setImage(bitmap, animate);
						}
					} else {
						setImageWithFade(imageView, bitmap);
					}
					if (loadListener != null) {
						loadListener.onComplete(String.valueOf(data), OnCompleteListener.LoadResult.LOAD_OK);
					}
				}
			} else {
				// Image has been loaded as a single background task
				if (bitmap != null && loadListener != null)
					loadListener.onComplete(String.valueOf(data), OnCompleteListener.LoadResult.LOAD_OK);
				else if (bitmap == null && loadListener != null)
					loadListener.onComplete(String.valueOf(data), OnCompleteListener.LoadResult.LOAD_FAILED);
			}
		}

		protected void releaseWaiters(Bitmap bitmap) {
			super.onCancelled(bitmap);

			// Notify the ImageLoader of any waiting requests
			synchronized (pauseLock) {
				// Wakes threads blocked on pauseLock so a cancelled task can leave its wait loop.
				pauseLock.notifyAll();
			}
		}

		/**
		 * Returns the ImageView associated with this task as long as the ImageView's task still points to
		 * this task as well. Returns null otherwise.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewRef.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			// Identity check: once the view has been rebound to a newer request its drawable (or
			// tag) points at another task, so this stale task neither loads nor delivers into it.
			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work is in progress. Contains
	 * a reference to the actual worker task, so that it can be stopped if a new binding is required,
	 * and makes sure that only the last started worker task can bind its result.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference, so the drawable does not keep a finished task alive.
		 */
		private final WeakReference<BitmapWorkerTask> reference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask workTask) {
			super(res, bitmap);
			reference = new WeakReference<BitmapWorkerTask>(workTask);
		}

		/**
		 * @return Associated work task
		 */
		public BitmapWorkerTask getBitmapWorkerTask() {
			return reference.get();
		}
	}

	/*
     * Sets the bitmap on the image view, fading it in over the loading image when enabled
     */
	private void setImageWithFade(ImageView imageView, Bitmap bitmap) {
		if (fadeIn) {
			final TransitionDrawable td =
				new TransitionDrawable(new Drawable[]{
					new ColorDrawable(android.R.color.transparent),
					new BitmapDrawable(resources, bitmap)
				});
			// Set background to loading bitmap
			imageView.setBackgroundDrawable(
				new BitmapDrawable(resources, loadingImage));

			imageView.setImageDrawable(td);
			// Fades from transparent to the bitmap over 200 ms, with the loading image as
			// background.
			td.startTransition(200);
		} else {
			// Removes any placeholder background set while loading.
			imageView.setBackgroundResource(0);
			imageView.setImageBitmap(bitmap);
		}
	}


	/**
	 * Pause any ongoing background work. This can be used as a temporary measure to improve performance.
	 * For example background work could be paused when the user is scrolling in the list view,
	 * making scrolling faster.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (pauseLock) {
			this.pauseWork = pauseWork;
			if (! this.pauseWork) {
				// Waiters are woken only on resume. Pausing needs no notify because each waiter
				// rechecks the flag.
				pauseLock.notifyAll();
			}
		}
	}

	protected void flushToDisk() {
		if (imageCache != null)
			imageCache.flush();
	}

	protected void initDiskCache() {
		if (imageCache != null) {
			imageCache.initDiskCache();
		}
	}

	protected void clearCache() {
		if (imageCache != null) {
			imageCache.clearCache();
		}
	}

	/**
	 * Close the image cache and release it
	 */
	protected void closeCache() {
		if (imageCache != null) {
			imageCache.close();
			// Nulling the field after close makes later calls skip the cache.
			imageCache = null;
		}
	}

	/**
	 * Command wrapper for initDiskCache
	 */
	public void initCacheAsync() {
		CommandTask task = new CommandTask();
		task.execute(Integer.valueOf(0));
	}

	/**
	 * Free cache memory as much
	 */
	public void trimCache() {
		if (imageCache != null) {
			imageCache.trimMemory(100);
		}
	}

	public void setCacheSize(int size) {
		if (imageCache != null) {
			imageCache.trimMemory(size);
		}
	}

	/**
	 * Command wrapper class
	 */
	protected class CommandTask extends BackgroundTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return runCommand(params);
		}

		protected Void runCommand(Object... params) {
			// Command codes match the async wrappers: 0 initCacheAsync, 1 flushCacheAsync, 2
			// clearCacheAsync, 3 closeCacheAsync. Any other code does nothing.
			int command = ((Integer) params[0]).intValue();
			switch (command) {
				case 1:
					flushToDisk();
					break;
				case 0:
					initDiskCache();
					break;
				case 2:
					clearCache();
					break;
				case 3:
					closeCache();
					break;
			}
			return null;
		}
	}

	public void clearCacheAsync() {
		CommandTask task = new CommandTask();
		task.execute(Integer.valueOf(2));
	}

	public void closeCacheAsync() {
		CommandTask task = new CommandTask();
		task.execute(Integer.valueOf(3));
	}

	public void setLoadListener(OnCompleteListener listener) {
		loadListener = listener;
	}

	public void clearLoadListener() {
		loadListener = null;
	}

	/**
	 * Raise exit flag so pending tasks stop early.
	 */
	public void cancelAllTasks() {
		DelegatingLogger.getInstance().log(Level.SEVERE, "stopAllImageResolvers in ImageWorker!!!");
		setExitTasksEarly(true);
	}

	public class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// The wrapped stream may skip fewer bytes than asked, so skipping repeats. It stops on
			// a zero result to avoid looping forever at end of stream, and it may then return less
			// than n. For n <= 0 it returns 0.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					break;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
