/*
 * Static wrapper around one process-wide ArtworkCache3 instance, keyed by album id and holding
 * RefCountedBitmap values; getCached returns null on a miss.
 */
package com.lanbetor.music.artwork;

public final class ArtworkCache2 {
	
	private static final android.support.v4.util.LruCache cache = new ArtworkCache3();
	
	public static RefCountedBitmap getCached(long albumId) {
		return (RefCountedBitmap) cache.get(albumId);
	}
	
	public static void clearCache() {
		cache.evictAll();
	}
	
	public static void putCache(long key, RefCountedBitmap value) {
		cache.put(key, value);
	}
	
}
