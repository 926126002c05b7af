/*
 * In-memory LRU store keyed by a prefix plus the part of each key before its first @. Every entry
 * weighs 1, so maxSize is a count of entries; 100 holds 100 objects. Each operation is logged at
 * INFO.
 */
package com.selnobex.cache.memory;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.selnobex.cache.DelegatingLogger;

import java.util.logging.Level;

public class MemoryCache {
	private static final String TAG = "a";

	private LruCache<String, Object> cache;
	private String keyPrefix;

	public MemoryCache(String cacheKey, int maxSize) {
		keyPrefix = cacheKey;

		cache = new LruCache<String, Object>(maxSize) {
			@Override
			protected int sizeOf(String key, Object value) {
				return weigh(key, value);
			}

			protected int weigh(String key, Object value) {
				return 1;
			}
		};
	}

	public void clear() {
		DelegatingLogger.getInstance().logWithTag(TAG, Level.INFO,
				"clearCache ItemsCache");
		cache.evictAll();
	}

	public void close() {
		DelegatingLogger.getInstance().logWithTag(TAG, Level.INFO,
				"closeCache ItemsCache");
		clear();
		// Later keys then start with null_, since string concatenation writes null as text.
		keyPrefix = null;
	}

	public void put(String key, Object data) {
		String cacheKey = buildKey(key);

		DelegatingLogger.getInstance().logWithTag(TAG, Level.INFO,
				"addToCache ItemsCache");
		cache.put(cacheKey, data);
	}

	public Object get(String key) {
		String cacheKey = buildKey(key);

		Object obj = cache.get(cacheKey);
		if (obj != null) {
			DelegatingLogger.getInstance().logWithTag(TAG, Level.INFO,
					"loadItems found ItemsCache");
		} else {
			DelegatingLogger.getInstance().logWithTag(TAG, Level.INFO,
					"loadItems missing ItemsCache");
		}

		return obj;
	}

	private String buildKey(String key) {
		return keyPrefix + "_" + stripSuffix(key);
	}

	/**
	 * Example: prefix users and key 42@v3 give users_42. A non-empty key must contain @, or
	 * substring(0, -1) throws; null and empty keys pass through unchanged.
	 */
	private String stripSuffix(String key) {
		return !TextUtils.isEmpty(key) ? key.substring(0, key.indexOf("@"))
				: key;
	}
}
