/*
 * Keeps copied streams on disk in a DiskLruCache inside an fc- prefixed directory, keyed by the
 * MD5 hex of each key. open() indexes every fc- directory under the shared root and sizes this
 * cache to what the configured maximum leaves after the other caches. It also registers itself as
 * the disk cache's reclaimer. When the disk cache needs room, evictFiles shrinks the largest other
 * fc- cache. Open, writes, clear, flush and close hold one lock, while getFile reads the volatile
 * cache field without it.
 */
package com.selnobex.cache.file;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;

import com.selnobex.cache.DelegatingLogger;
import com.selnobex.cache.DiskLruCache;
import com.selnobex.cache.Platform;
import com.selnobex.cache.callback.SpaceReclaimer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;

public class FileCache implements SpaceReclaimer
{
	/**
	 * Android keeps this fragment across configuration changes because onCreate calls
	 * setRetainInstance(true).
	 */
	public static class RetainFragment extends Fragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
	
	/**
	 * Settings read by open(). The constructor computes directory from rootPath and directoryName,
	 * and later changes to those fields do not update it.
	 */
	public static class CacheParams
	{
        /**
         * 25 MiB (25 × 1024 × 1024), the default ceiling for this cache.
         */
        public int maxSize = 26214400;
        /**
         * This initialiser reads maxSize before any caller can change it, so the value starts at
         * 26214400 until open() recomputes it.
         */
        private int effectiveMaxSize = maxSize;
        public boolean enabled = true;
        public boolean persistent = false;
        public boolean openOnCreate = false;
        private String rootPath;
        public String uniqueName;
        public String directoryName;
        public File directory;

        public CacheParams(Context context, String uniqueName)
        {
            this.uniqueName = uniqueName;
            // buildIndex and evictFiles use the fc- prefix to recognise cache directories in the
            // shared root.
            directoryName = "fc-"+uniqueName;
        	// Every cache built from the same context shares this root, and open() measures the
        	// other caches there.
        	rootPath = getCacheDirPath(context);
            directory = buildFile(rootPath, directoryName);
        }
	}

	/**
	 * Monitor held by open, addStreamToCache, clearCache, flush and close while they change
	 * diskCache or index.
	 */
	private final Object lock = new Object();
    private CacheParams params;
    private CacheIndex index;
	/**
	 * Volatile so getFile can read it without taking lock.
	 */
	private volatile DiskLruCache diskCache;
	private boolean needsRebuild = true;
	
    public FileCache(CacheParams params)
    {
        applyParams(params);
    }

    /**
     * With openOnCreate the disk cache opens synchronously inside the constructor. Otherwise
     * open() must be called first, because addStreamToCache returns null while diskCache is null.
     */
    private void applyParams(CacheParams params)
    {
        this.params = params;
        if (params.openOnCreate) {
        	open();
        }
    }

    public CacheParams getParams() {
		return params;
	}

    public void open()
    {
        synchronized (lock) {
        	// The index is rebuilt on every open, so the size budget reflects what the other
        	// caches use now.
        	index = buildIndex(new File(params.rootPath));
            long os = getSizeOf(params.directoryName, index);
            // Despite its name, this is the bytes used by everything else under the root (other
            // fc- directories and loose files), not free space.
            long freeSize = index.totalSize-os;
        	// Example: maxSize 26214400 with others using 10485760 gives effectiveMaxSize
        	// 15728640. If others already use at least maxSize, a maxSize above 26214400 is capped
        	// at 26214400; otherwise the previous effectiveMaxSize is kept.
        	if (params.maxSize > freeSize) {
        		params.effectiveMaxSize = (int)(params.maxSize-freeSize);
            } else if (params.maxSize > 26214400) {
            	params.effectiveMaxSize = 26214400;
            }

            // An already open cache is kept as it is, so reopening only refreshes the index and
            // the budget.
            if (diskCache == null || diskCache.isClosed()) {
            	File cacheDir = params.directory;
	            if (params.enabled && cacheDir != null) {
	                if (!cacheDir.exists()) {
	                    //noinspection ResultOfMethodCallIgnored
	                	cacheDir.mkdirs();
	                }

	                // The disk cache opens only when the volume has more usable bytes than the
	                // budget; otherwise diskCache stays null and writes return null.
	                if (getAvailableBytes(cacheDir) > params.effectiveMaxSize) {
	                    try {
	                    	diskCache = DiskLruCache.open(cacheDir, 1, 1, params.effectiveMaxSize);
	                        // Lets the disk cache call reclaim(), which frees room by shrinking
	                        // other fc- caches.
	                        diskCache.setReclaimer(this);
	                    }
	                    catch (final IOException e) {
	                    	// With directory cleared, later open() calls skip opening, because the
	                    	// branch above needs a non-null directory.
	                    	params.directory = null;
	                    }
	                }
	            }
            }

            needsRebuild = false;
            lock.notifyAll();
        }
    }

    public File addStreamToCache(String key, InputStream data)
    {
        if (key == null || data == null) {
            return null;
        }

        synchronized (lock) {
        	if (diskCache == null) {
        		return null;
        	}

	        // Stored under the same MD5 hex name getFile computes, so both reach one entry.
	        String keyString = hashKey(key);

			OutputStream os = null;
			DiskLruCache.Editor editor = null;
	        try {
	            DiskLruCache.Snapshot snapshot = diskCache.get(keyString);
	            if (snapshot == null) {
	            	
	                // edit() can give null; then nothing is written and null is returned.
	                editor = diskCache.edit(keyString);
	                if (editor != null) {
	                    os = editor.newOutputStream(0);
	                    // Copies in 32 KiB chunks. data is read to its end but not closed here, so
	                    // the caller still owns it.
	                    byte[] buffer = new byte[32768];
	                    int c;
	                    while ((c = data.read(buffer)) != -1)
	                        os.write(buffer, 0, c);

	                    editor.commit();
	                    // Cleared right after commit so the finally block does not abort an entry
	                    // that is already committed.
	                    editor = null;
	                    os.close();
	                    // Read back to reach the committed file; its stream is closed at once
	                    // because only the File is returned.
	                    snapshot = diskCache.get(keyString);

	                    if (snapshot != null) {
	                        snapshot.getInputStream(0).close();
	                        File file = snapshot.getFile(0);
	                        return file;
	                    }
	                }
	            } else {
	                // an entry that is already cached is left as it is and no file is returned
	                snapshot.getInputStream(0).close();
	            }
	        }
	        catch (IOException e) {
	    		DelegatingLogger.getInstance().logWithTag("FileCache", Level.SEVERE, "addStreamToCache - " + e);
			}
	        catch (Exception e) {
	    		DelegatingLogger.getInstance().logWithTag("FileCache", Level.SEVERE, "addStreamToCache - " + e);
	        }
	        finally {
	        	// After any failure this closes the output and aborts an uncommitted edit instead
	        	// of leaving it open.
	        	if (os != null) {
	        		try {
	        			os.close();
	        		} catch (IOException e) {}
	        	}
	        	if (editor != null) {
	        		try {
	        			editor.abort();
	        		} catch (Exception e) {}
	        	}
			}

        	return null;
        }
    }
    
    @SuppressLint("NewApi")
    public File getFile(String key)
    {
        // This runs without the lock, so a read does not wait for a download being copied in by
        // addStreamToCache. The field is read once, and a cache closed meanwhile gives null.
        // key must be non-null because hashKey dereferences it.
        final String cacheKey = hashKey(key);
        final DiskLruCache cache = diskCache;
        if (cache != null) {
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = cache.get(cacheKey);
				if (snapshot != null) {
					snapshot.getInputStream(0).close();

					File file = snapshot.getFile(0);

					return file;
				}
            } catch (IOException e) {
        		// Read failures and an IllegalStateException from the cache are logged and
        		// reported as a miss (null).
        		DelegatingLogger.getInstance().logWithTag("FileCache", Level.SEVERE, "getFileFromDiskCache - " + e);
            } catch (IllegalStateException e) {
        		DelegatingLogger.getInstance().logWithTag("FileCache", Level.SEVERE, "getFileFromDiskCache - " + e);
            }
        }
        return null;
    }

	/**
	 * Acts only while the disk cache is open: it deletes it and the other caches' directories,
	 * then reopens an empty cache in the same place. open() takes lock again, which Java allows
	 * for the thread already holding it.
	 */
	public void clearCache() {
		synchronized (lock) {
			needsRebuild = true;
			if (diskCache != null && !diskCache.isClosed()) {
				try {
					diskCache.delete();
					// Skipped if delete() throws, but the cache is still reopened below.
					deleteStaleEntries();
				} catch (IOException e) {
					DelegatingLogger.getInstance().logWithTag("FileCache", Level.SEVERE, "clearCache - " + e);
				}
				diskCache = null;

				open();
			}
		}
	}

	// deletes the other indexed fc- cache directories, keeping this cache's and any named http
	private void deleteStaleEntries() {
    	// Indexed before and after deleting, so index matches the disk when evictFiles next reads
    	// it.
    	index = buildIndex(new File(params.rootPath));
        for (Map.Entry<File, Long> entry : index.getFileSizes().entrySet()) {
        	// If directoryName is set to http, the second test fails for every entry and nothing
        	// is deleted.
        	if (!params.directoryName.equals(entry.getKey().getName())
        			&& !"http".equals(params.directoryName)
        			&& !entry.getKey().getName().equals("http")) {
				try {
					DiskLruCache.deleteFile(entry.getKey());
				} catch (IOException e) {
					DelegatingLogger.getInstance().logThrowable(Level.SEVERE, "FileCache", e);
				}
			}
        }
        index = buildIndex(new File(params.rootPath));
	}

	public void flush() {
        synchronized (lock) {
	        if (diskCache != null) {
	        	try {
					diskCache.flush();
				} catch (IOException e) {
		    		DelegatingLogger.getInstance().logWithTag("FileCache", Level.SEVERE, "flush - " + e);
				}
	        }
        }
    }

    public void close() {
        synchronized (lock) {
	        if (diskCache != null) {
	        	try {
					// diskCache is set to null only when close completes; after an IOException the
					// field stays set.
					if(!diskCache.isClosed()){
						diskCache.purge();
						diskCache.close();
						diskCache = null;
					}
				} catch (IOException e) {
		    		DelegatingLogger.getInstance().logWithTag("FileCache", Level.SEVERE, "close - " + e);
				}
	        }
        }
    }

    public static File buildFile(String dir, String name)
    {
    	return new File(dir + File.separator + name);
    }

    private static String getCacheDirPath(Context context)
    {
        final boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    	// Uses the external cache directory when external storage is mounted or not removable;
    	// only a removable, unmounted card falls back to internal storage.
    	File cacheDir = mounted || !isExternalRemovable() ? getExternalCacheDir(context) : context.getCacheDir();
		return cacheDir.getPath();
    }

    public static String hashKey(String key)
    {
    	String cacheKey;
        try {
            // MD5 gives a 32-character lowercase hex name; if MD5 is unavailable, the decimal
            // hashCode is used instead.
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = toHex(digest.digest());
        }
        catch (final NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }

        return cacheKey;
    }

    private static String toHex(byte[] bytes)
    {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0, len = bytes.length; i < len; ++i) {
            // Masking maps a negative byte to 0 through 255 (-1 becomes ff), and single digits are
            // padded (0x0a becomes 0a), so each byte gives two characters.
            final String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    @TargetApi(9)
	public static boolean isExternalRemovable()
	{
    	// Before API 9 the platform cannot be asked, so storage is treated as removable.
    	boolean isRemovable = true;
		if (Platform.hasGingerbread()) {
			isRemovable = Environment.isExternalStorageRemovable();
		}
		return isRemovable;
	}

    @TargetApi(8)
	public static File getExternalCacheDir(Context context)
	{
    	// Builds /Android/data/<package>/cache/ under the external storage root from the package
    	// name.
    	final String subPath = "/Android/data/" + context.getPackageName() + "/cache/";
    	return new File(Environment.getExternalStorageDirectory().getPath() + subPath);
	}

    @TargetApi(9)
    public static long getAvailableBytes(File cacheDir)
    {
		final long usableSpace;
		if (Platform.hasGingerbread()) {
			usableSpace = cacheDir.getUsableSpace();
		}
		else {
	    	final StatFs statFs = new StatFs(cacheDir.getPath());
	    	// Both factors are widened to long before multiplying: 4096-byte blocks times 1000000
	    	// blocks is 4096000000, past the int range.
	    	usableSpace = (long) statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
		}

    	return usableSpace;
    }

    @Override
	public long reclaim(long sizeNeeded, long maxSize)
	{
		return evictFiles(sizeNeeded, maxSize);
	}

	/**
	 * Reached through reclaim when the disk cache needs sizeNeeded bytes but may hold only
	 * maxSize. Example: 31457280 and 26214400 give neededBytes 5242880. A 12582912-byte other
	 * cache is then reopened with limit 7340032, and what it sheds is returned. Returns 0 when
	 * nothing is over the limit.
	 */
	private long evictFiles(long sizeNeeded, long maxSize) {
		if (sizeNeeded > maxSize) {
			
			long neededBytes = sizeNeeded - maxSize;

			// index is normally built by open(); it is built here if reclaim runs first.
			if (index == null) {
				index = buildIndex(new File(params.rootPath));
			}

			// sortByValue yields entries largest first, so the first eligible directory is the
			// biggest one.
			for (Map.Entry<File, Long> entry : index.getFileSizes().entrySet()) {

				if (entry.getValue() > 0
						&& !params.directoryName.equals(entry.getKey()
								.getName())
						&& !"http".equals(params.directoryName)
						&& !entry.getKey().getName().equals("http")
						&& entry.getKey().getName().startsWith("fc-")) {

					// If the largest eligible cache cannot cover the shortfall alone, no smaller
					// one can, so the method returns 0 without trying the rest.
					if (entry.getValue() > neededBytes) {

						long desiredSize = entry.getValue() - neededBytes;

						// shrink the other cache directory by the needed bytes
						try {
							DelegatingLogger.getInstance().logMessage(
									Level.INFO,
									"Removing from: FileCache bytes:"
											+ neededBytes);

							// The directory is shrunk by opening it as a DiskLruCache with the
							// smaller limit. The index entry then gets the new size, so later
							// reclaims see it.
							DiskLruCache force = DiskLruCache.open(
									entry.getKey(), 1, 1, desiredSize);
							force.flush();
							force.close();
							long cacheSize = force.size();
							long sizeReclaimed = entry.getValue() - cacheSize;
							entry.setValue(cacheSize);

							return sizeReclaimed;
						} catch (IOException e) {
							DelegatingLogger.getInstance().logThrowable(
									Level.SEVERE, "FileCache", e);
							// An I/O failure moves on to the next eligible directory.
							continue;
						}
					}
					return 0;
				}
			}
		}
		return 0;
	}

    /**
     * Snapshot of the shared root: totalSize counts the root's own files plus each fc- directory,
     * and fileSizes maps those directories to their sizes, largest first.
     */
    private class CacheIndex {
    	public CacheIndex() {};
    	
		public CacheIndex(long totalSize, Map<File, Long> fileSizes) {
			this.totalSize = totalSize;
			this.fileSizes = fileSizes;
		}

		private long totalSize;

    	private Map<File,Long> fileSizes;

		public long getTotalSize() {
			return totalSize;
		}

		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}

		public Map<File,Long> getFileSizes() {
			return fileSizes;
		}

		public void setFileSizes(Map<File,Long> fileSizes) {
			this.fileSizes = fileSizes;
		}

    };
    
    /**
     * Linear search by directory name. Gives 0 when no indexed directory has that name, as on a
     * first open before the directory exists.
     */
    private long getSizeOf(String name, CacheIndex index) {
        for (Map.Entry<File, Long> cacheSizes : index.getFileSizes().entrySet()) {
            if (cacheSizes.getKey().getName().equals(name)) {
            	return cacheSizes.getValue();
            }
        }
        
        return 0;
    }
    
    /**
     * Iterative depth-first walk using a stack. Only the root and directories named fc-… are
     * measured, each by its direct files, excluding files named journal. Other directories are
     * popped without listing, so nothing under them is visited. A missing root gives an empty
     * index of size 0.
     */
    private CacheIndex buildIndex(File root) {
    	if (root.exists()) {
    		long totalSize = 0;
    		
    		CacheIndex cacheIndex = new CacheIndex();

    		Map<File,Long> map = new TreeMap<File,Long>();

    		Stack<File> dirs = new Stack<File>();
            dirs.push(root);

            while (!dirs.isEmpty()) 
            {
            	File currentDir = dirs.pop();
            	if (currentDir == root || currentDir.getName().startsWith("fc-")) {
                    long size = 0;
                    final File[] files = currentDir.listFiles();
                    if (files != null)
                    {
                        for (int i = 0, len = files.length; i < len; ++i)
                        {
                            if (files[i].isDirectory()) {
                                dirs.push(files[i]);
                            }
                            else if (!files[i].getName().equals("journal")) {
                                size += files[i].length();
                            }
                        }
                    }
                    
                    totalSize += size;
                    
                    cacheIndex.setTotalSize(totalSize);

                    if (root.getAbsolutePath() != currentDir.getAbsolutePath()) {
                    	map.put(currentDir, size);
                    }
            	}
            }
            map = sortByValue(map);
            cacheIndex.setFileSizes(map);
            return cacheIndex;
    	}

    	
    	return new CacheIndex(0, new HashMap<File, Long>());
    }

    /**
     * Sorts by descending value. The comparator never returns 0, so equal values stay as separate
     * entries instead of replacing one another; callers here only iterate the result or set values
     * on its entries.
     */
    public static <K, V extends Comparable<V>> Map<K, V> sortByValue(final Map<K, V> map) {
    	Comparator<K> comparator = new Comparator<K>() {
            @Override
            public int compare(K k1, K k2) { 
                int compare = map.get(k2).compareTo(map.get(k1));  
                if (compare == 0) {
                    return 1;
                } else {
                    return compare;
                }  
            }  
        };  
    
        Map<K,V> sortedByValue = new TreeMap<K,V>(comparator);  
        sortedByValue.putAll(map);  
        return sortedByValue;
      }

}
