/*
 * Turns a key into a local file on a background task. A LoadTask looks in the attached FileCache
 * first. If the file is missing and download was requested, it asks the subclass's fetchFile, then
 * reports to the LoadListener. Downloads and local loads run on separate executors. Tasks wait on
 * lock while paused and wake when a task is cancelled; suspended makes tasks skip work and report
 * failure until the next load() clears it.
 */
package com.selnobex.cache.file;

import android.content.Context;
import android.os.Build;

import com.selnobex.cache.BackgroundTask;

import java.io.File;

public abstract class FileLoader {

	private final Object lock = new Object();

	private volatile FileCache cache;
	private FileCache.CacheParams cacheParams;
	private LoadListener listener;
	private boolean suspended = false;

    protected boolean paused = false;

	protected FileLoader(Context context) {
	}

    /**
     * @return core pool size used for load tasks
     */
    public int getPoolSize() {
    	// One core thread when connected, five when not.
    	int poolSize = 1;
    	if (!isConnected()) {
    		poolSize = 5;
    	}
    	return poolSize;
    }

    public abstract boolean isConnected();

	public void load(Object data, boolean download) {
		if (data == null) {
			return;
		}

		if (suspended) {
			// A new request lifts suspension so that this load is not dropped.
			setSuspended(false);
		}

		LoadTask task = new LoadTask(download);
		if (download) {
			task.executeOnExecutor(BackgroundTask.DOWNLOAD_EXECUTOR, data);
		} else {
			task.executeOnExecutor(BackgroundTask.LOCAL_EXECUTOR, data);
		}
	}

	/**
	 * cache must be non-null; its params are captured at this point.
	 */
	public void setCache(FileCache cache) {
		this.cache = cache;
		cacheParams = cache.getParams();
	}

	 /**
     * Opens the cache on a background task.
     */
    public void openCache() {
        new CacheOperationTask().execute(1);
    }

	public void setSuspended(boolean suspend) {
		this.suspended = suspend;
	}

	public static void applyHttpWorkaround() {
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
    		System.setProperty("http.keepAlive", "false");
    	}
    }

	protected void open() {
		if (cache != null) {
			cache.open();
		}
	}

	protected void clear() {
		if (cache != null) {
			cache.clearCache();
		}
	}

	protected void flush() {
		if (cache != null) {
			cache.flush();
		}
	}

	protected void close() {
		if (cache != null) {
			cache.close();
			// With the field null, later loads skip the cache lookup and pass null to fetchFile.
			cache = null;
		}
	}

	public void clearCache() {
		new CacheOperationTask().execute(0);
	}

	public void flushCache() {
		new CacheOperationTask().execute(2);
	}

	public void closeCache() {
		new CacheOperationTask().execute(3);
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

	protected class CacheOperationTask extends BackgroundTask {

        @Override
        protected Object doInBackground(Object[] args) {
        	return runOperation(args);
        }

        // 0 clears, 1 opens, 2 flushes and 3 closes the cache
        protected Void runOperation(Object... params) {
        	int which = (Integer)params[0];
            switch (which) {
            	case 0:
            		clear();
            		break;
            	case 1:
                    open();
            		break;
            	case 2:
            		flush();
            		break;
            	case 3:
            		close();
            		break;
            }
            return null;
        }
    }

	private class LoadTask extends BackgroundTask {

		private Object key;
		private boolean downloadIfMissing;

		public LoadTask(boolean downloadIfMissing) {
			setPoolSize(getPoolSize());
			this.downloadIfMissing = downloadIfMissing;
		}

		/**
		 * Changes threadPoolExecutor's core size before each task, only when it differs.
		 */
		private void setPoolSize(int size) {
			if (threadPoolExecutor.getCorePoolSize() != size) {
				threadPoolExecutor.setCorePoolSize(size);
			}
		}

	    protected File loadFile(Object... params) {

	        File file = null;

	        // Kept in a field so deliverResult reports under the same key.
	        key = params[0];
	        final String keyString = String.valueOf(key);

	        synchronized (lock) {
				// Waits while paused. An interrupt is ignored and the loop checks again;
				// cancelling ends the wait.
				while (paused && !isCancelled()) {
					try {
						lock.wait();
					} catch (InterruptedException e) {}
				}
			}

	        // Read once so the lookup and fetchFile use the same instance even if close() clears
	        // the field meanwhile.
	        final FileCache localCache = cache;
	        if (localCache != null && !isCancelled() && !suspended) {
	            file = localCache.getFile(keyString);
	        }

	        if (file == null && !isCancelled() && !suspended && downloadIfMissing) {
	            file = fetchFile(keyString, localCache);
	        }

	        return file;
	    }

		protected void deliverResult(File value) {
			// A cancelled or suspended task reports LOAD_FAILED with a null file, even if a file
			// was found.
			if (isCancelled() || suspended) {
				value = null;
			}

			if (value != null) {
				if (listener != null) {
					listener.onLoadComplete(String.valueOf(key), LoadListener.LoadResult.LOAD_OK, value, downloadIfMissing);
				}
			} else {
				if (listener != null) {
					listener.onLoadComplete(String.valueOf(key), LoadListener.LoadResult.LOAD_FAILED, value, downloadIfMissing);
				}
			}

		}

	    protected void signalWaiters(File value) {
	    	super.onCancelled(value);
    		// Wakes tasks blocked in loadFile; those not cancelled wait again while paused stays
    		// true.
    		synchronized (lock) {
				lock.notifyAll();
    		}
	    }

		@Override
		protected Object doInBackground(Object[] params) {
			return loadFile(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			deliverResult((File) result);
		}

		@Override
		protected void onCancelled(Object result) {
			signalWaiters((File) result);
		}

	}

	public abstract File fetchFile(String keyString, FileCache cache);
}
