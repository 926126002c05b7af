/*
 * Hook for freeing disk space; FileCache's implementation returns the bytes it freed.
 */
package com.selnobex.cache.callback;

public interface SpaceReclaimer {

	public long reclaim(long sizeNeeded, long maxSize);

}
