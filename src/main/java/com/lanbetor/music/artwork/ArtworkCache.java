/*
 * Keeps decoded artwork in eleven access-ordered maps and tracks an estimated byte total for each
 * map in a volatile counter. Each map is guarded by synchronizing on the map itself, and its
 * counter is updated under that lock. A lookup checks its map and decodes through the artwork
 * helpers on a miss. It then stores either the bitmap or the shared empty marker and calls
 * purgeCaches. purgeCaches trims least recently used real bitmaps across the maps, in an order
 * chosen by the current browsing tab, until the total falls 2,000,000 bytes under the limit. Empty
 * and placeholder markers count as zero bytes, and trimming leaves them in place.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;

import com.lanbetor.music.BrowsingActivity;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.widgets.RoundedArtDrawable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Semaphore;

/**
 * Memory cache for artwork
 */
public final class ArtworkCache {
	
	/**
	 * Shared results for the three marker states, so these cases allocate nothing. A null bitmap
	 * maps to flags (true, true), the placeholder to (false, true) and the empty marker to (false,
	 * false).
	 */
	private static final ArtDrawableResult nullResult = new ArtDrawableResult(null, true, true);
	private static final ArtDrawableResult loadingResult = new ArtDrawableResult(null, false, true);
	private static final ArtDrawableResult emptyResult = new ArtDrawableResult(null, false, false);
	
	/**
	 * Bitmap-result counterparts of the three shared drawable results, returned by toBitmapResult
	 * for the same three marker states.
	 */
	private static final ArtBitmapResult nullBitmapResult = new ArtBitmapResult(null, true, true);
	private static final ArtBitmapResult loadingBitmapResult = new ArtBitmapResult(null, false, true);
	private static final ArtBitmapResult emptyBitmapResult = new ArtBitmapResult(null, false, false);
    
	// id to album art
	private static LinkedHashMap<Long, Bitmap> albumCache = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);
	// id to album art
	private static LinkedHashMap<Long, Bitmap> idCacheB = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);
	// id to album art
	private static LinkedHashMap<Long, Bitmap> idCacheC = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);
	// id to large art
	private static LinkedHashMap<Long, Bitmap> thumbCache = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);
	// id to square art
	private static LinkedHashMap<Long, Bitmap> idCacheA = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);
	// name to large art
	private static LinkedHashMap<String, Bitmap> nameCacheA = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	// name to square art
	private static LinkedHashMap<String, Bitmap> nameCacheB = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	// id to genre art
	private static LinkedHashMap<Long, Bitmap> idCacheD = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);
	// id to genre art
	private static LinkedHashMap<Long, Bitmap> idCacheE = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);
	// id to folder art
	private static LinkedHashMap<Long, Bitmap> folderCache = new LinkedHashMap<Long, Bitmap>(16, 0.75f, true);
	// string key plus id to art
	private static LinkedHashMap<String, Bitmap> stringKeyCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	
	// cache sizes
	private static volatile long albumCacheSize;
	/**
	 * Each counter is changed only inside a synchronized block on its own map, through bitmapSize
	 * on every put, remove and trim. They are volatile so getTotalSize and the getters can read
	 * them without locks, so a sum may mix values taken at slightly different moments.
	 */
	private static volatile long idCacheBSize;
	private static volatile long idCacheCSize;
	private static volatile long thumbCacheSize;
	private static volatile long idCacheASize;
	private static volatile long nameCacheASize;
	private static volatile long nameCacheBSize;
	private static volatile long idCacheDSize;
	private static volatile long idCacheESize;
	private static volatile long folderCacheSize;
	private static volatile long stringKeyCacheSize;
	
	// maximum size of the cache
	private static long cacheLimit;
	
	/**
	 * Which option set a path decodes with: defaultOptions for albumCache, idCacheB and idCacheC
	 * lookups; squareOptions for the square and large drawables; genreOptions for idCacheD and
	 * idCacheE drawables; videoOptions for scaled folder thumbnails.
	 */
	private static BitmapFactory.Options defaultOptions = new BitmapFactory.Options();
	private static BitmapFactory.Options squareOptions = new BitmapFactory.Options();
	private static BitmapFactory.Options genreOptions = new BitmapFactory.Options();
	private static BitmapFactory.Options videoOptions = new BitmapFactory.Options();
	
	static {
		// Every option set asks for RGB_565, which bitmapSize counts at 2 bytes per pixel instead
		// of 4, so decoded art costs half the budget of ARGB_8888. Each set also gets its own 32
		// KB decode buffer.
		defaultOptions.inTempStorage = new byte[32768];
		defaultOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		squareOptions.inTempStorage = new byte[32768];
		squareOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		genreOptions.inTempStorage = new byte[32768];
		genreOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		videoOptions.inTempStorage = new byte[32768];
		videoOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// The limit is 40% of the maximum heap, clamped to between 8 MiB and 24 MiB. A 64 MiB heap
		// gives 25.6 MiB, clamped to 24 MiB (25,165,824 bytes). A 32 MiB heap gives 12.8 MiB, kept
		// as is. A 16 MiB heap gives 6.4 MiB, raised to 8 MiB.
		long maxMem = Runtime.getRuntime().maxMemory();
		long limit = (long) (maxMem * 0.4f);
		if(limit < 8 * 1024 * 1024){
			cacheLimit = 8 * 1024 * 1024;
		}else if(limit > 24 * 1024 * 1024){
			cacheLimit = 24 * 1024 * 1024;
		}else{
			cacheLimit = limit;
		}
	}
	
	/**
	 * A single permit. purgeCaches takes it with tryAcquire, so a caller that arrives while a
	 * purge is running returns at once instead of waiting or trimming twice.
	 */
	private static Semaphore purgeSemaphore = new Semaphore(1);
	
	//alpha is included 
	private static int defaultBytesPerPixel = 4; 
	
	/**
	 * Indexed by Bitmap.Config ordinal and filled once at class load, so bitmapSize can look up a
	 * config with no branching.
	 */
	private static int[] bytesPerPixel; 
	
	static {
		Bitmap.Config[] configs = Bitmap.Config.values();
		bytesPerPixel = new int[configs.length];
		for(int i = 0; i < bytesPerPixel.length; i++){
			if(configs[i] == Bitmap.Config.ARGB_8888){
				bytesPerPixel[i] = 4;
			}else{
				//probably 2, but could be 1 or 4
				bytesPerPixel[i] = 2;
			}	
		}
	}
	
	public static long getIdCacheESize(){
		return idCacheESize;
	}
	
	public static long getFolderCacheSize(){
		return folderCacheSize;
	}
	
	public static long getStringKeyCacheSize(){
		return stringKeyCacheSize;
	}
	
	/**
	 * Reads all eleven counters without any lock. A put that is running at the same moment may or
	 * may not be included.
	 */
	public static long getTotalSize(){
		return albumCacheSize + idCacheBSize + idCacheCSize + thumbCacheSize + idCacheASize + nameCacheASize + nameCacheBSize + idCacheDSize + idCacheESize + folderCacheSize + stringKeyCacheSize;
	}
	
	//Only one purge can run at a time
	private static void purgeCaches(){
		// This is only a snapshot. Bitmaps stored by other threads during the purge are not
		// subtracted or added to it, and each trim step works from the running local value.
		long size = getTotalSize();
		long limit = cacheLimit;
		//Purge down to 2 MB below the limit
		final long purgeSize = limit - 2000000;
		// Trimming starts only once the limit is crossed, but it then goes 2,000,000 bytes below
		// it. This headroom keeps every following store from triggering another purge. Example:
		// with a limit of 25,165,824 the target is 23,165,824, so a total of 25,200,000 trims at
		// least 2,034,176 bytes.
		if(size <= limit){
			return;
		}
		// If another purge holds the permit, this call does nothing. The total can then stay over
		// the limit until a later store calls purgeCaches again.
		if (purgeSemaphore.tryAcquire()) {
			try {
				
				// The starting total is kept only for the error log below.
				long total = size;
				
				// The visible tab decides which maps are emptied first. The art that tab is likely
				// showing is trimmed last. Each step below runs only while the size is still above
				// the target, so later maps are untouched once it is reached.
				int tab = BrowsingActivity.getLastContentId();
				
				// Album tab: genre art goes first, and idCacheC goes last.
				if(tab == R.id.albumtab){
					size = trimIdCacheDE(size, purgeSize);
					if(size > purgeSize){
						size = trimThumbAndNameCaches(size, purgeSize);
						if(size > purgeSize){
							size = trimFolderCache(size, purgeSize);
							if(size > purgeSize){
								size = trimStringKeyCache(size, purgeSize);
								if(size > purgeSize){
									size = trimAlbumCaches(size, purgeSize);
									if(size > purgeSize){
										size = trimIdCacheC(size, purgeSize);
									}
								}
							}
						}
					}
				}else if(tab == R.id.artisttab || tab == R.id.composertab){
					//artist and composer tabs are trimmed the same way
					size = trimIdCacheDE(size, purgeSize);
					// For artist and composer, the square, large and name caches are trimmed only
					// after everything else.
					if(size > purgeSize){
						size = trimAlbumCaches(size, purgeSize);
						if(size > purgeSize){
							size = trimFolderCache(size, purgeSize);
							if(size > purgeSize){
								size = trimStringKeyCache(size, purgeSize);
								if(size > purgeSize){
									size = trimIdCacheC(size, purgeSize);
									if(size > purgeSize){
										size = trimThumbAndNameCaches(size, purgeSize);
									}
								}
							}
						}
					}
				}else if(tab == R.id.genretab){
					// Genre tab: the square, large and name caches go first, and genre art in
					// idCacheD and idCacheE is the last resort.
					size = trimThumbAndNameCaches(size, purgeSize);
					if(size > purgeSize){
						size = trimAlbumCaches(size, purgeSize);
						if(size > purgeSize){
							size = trimFolderCache(size, purgeSize);
							if(size > purgeSize){
								size = trimStringKeyCache(size, purgeSize);
								if(size > purgeSize){
									size = trimIdCacheC(size, purgeSize);
									if(size > purgeSize){
										size = trimIdCacheDE(size, purgeSize);
									}
								}
							}
						}
					}
				}else if(tab == R.id.foldertab){
					// Folder tab: same as the album tab except that album art is trimmed before
					// folder and string-key art.
					size = trimIdCacheDE(size, purgeSize);
					if(size > purgeSize){
						size = trimThumbAndNameCaches(size, purgeSize);
						if(size > purgeSize){
							size = trimAlbumCaches(size, purgeSize);
							if(size > purgeSize){
								size = trimFolderCache(size, purgeSize);
								if(size > purgeSize){
									size = trimStringKeyCache(size, purgeSize);
									if(size > purgeSize){
										size = trimIdCacheC(size, purgeSize);
									}
								}
							}
						}
					}
				}else{
					// Any other tab, or none: folder and string-key art are trimmed last.
					size = trimIdCacheDE(size, purgeSize);
					if(size > purgeSize){
						size = trimThumbAndNameCaches(size, purgeSize);
						if(size > purgeSize){
							size = trimAlbumCaches(size, purgeSize);
							if(size > purgeSize){
								size = trimIdCacheC(size, purgeSize);
								if(size > purgeSize){
									size = trimFolderCache(size, purgeSize);
									if(size > purgeSize){
										size = trimStringKeyCache(size, purgeSize);
									}
								}
							}
						}
					}
				}
				
				// The target can be missed when the remaining entries are markers, which are never
				// trimmed, or when the trimmed maps hold too few real bitmaps. The purge then only
				// logs the sizes.
				if(size > purgeSize){
					String tabname = PlayerSettings.getTabName(tab);
					Log.e("ArtworkCache", "Error in purging cache: totalsize="+size+",initialSize="+
					total+", purge size="+purgeSize+", currenttab="+tabname);
				}
			}finally{
				// Released in finally so that an exception while trimming cannot leave the permit
				// taken and block every later purge.
				purgeSemaphore.release();
			}
		}
	}
	
	public static long getCacheLimit(){
		return cacheLimit;
	}
	
	/**
	 * Removes entries from idCacheB first and then albumCache, stopping as soon as size reaches
	 * purgeSize. Because the maps are access-ordered, iteration starts at the least recently used
	 * entry. Returns the reduced size for the next step in purgeCaches.
	 */
	private static long trimAlbumCaches(long size, long purgeSize){
		// The unlocked counter check skips taking the lock when the map holds no real bitmaps. A
		// map holding only markers has size 0 and is skipped here.
		if(idCacheBSize > 0){
			synchronized(idCacheB){
				Iterator<Bitmap> i = idCacheB.values().iterator();
				while(size > purgeSize){
					if(!i.hasNext()){
						break;
					}
					
					Bitmap bmp = i.next();
					// Markers are stepped over and kept, so a cached "no art" answer survives the
					// purge and is not looked up again.
					if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
						i.remove();
						long value = bitmapSize(bmp);
						idCacheBSize -= value;
						size -= value;
					}
				}
			}
		}
		if(size > purgeSize && albumCacheSize > 0){
			synchronized(albumCache){
				Iterator<Bitmap> i = albumCache.values().iterator();
				while(size > purgeSize){
					if(!i.hasNext()){
						break;
					}
					Bitmap bmp = i.next();
					if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
						i.remove();
						long value = bitmapSize(bmp);
						albumCacheSize -= value;
						size -= value;
					}
				}
			}
		}
		return size;
	}

	public static Bitmap getAlbumBitmap(Context context, Long albumId, int width, int height, BitmapFactory.Options opts) {
		Bitmap bmp;
		synchronized(albumCache){
			bmp = albumCache.get(albumId);
		}
		// Cached art is reused if either its width or its height matches the request. It is
		// decoded again only when both differ. A cached empty marker goes through the same test.
		if(bmp == null || (bmp.getWidth() != width && bmp.getHeight() != height)){
			// The decode happens outside the lock so other lookups are not blocked. Two threads
			// can decode the same id, and the second put replaces the first, with its old size
			// subtracted.
			bmp = AlbumArtHelper.getAlbumArt(context, albumId, width, height, opts);
			synchronized(albumCache){
				// A failed decode is cached as the empty marker, so the next call with a matching
				// size returns the marker instead of decoding again. This call still returns the
				// raw result, which may be null.
				if(bmp == null || bmp == ArtworkHelper2.emptyBitmap){
					Bitmap prev = albumCache.put(albumId, ArtworkHelper2.emptyBitmap);
					albumCacheSize -= bitmapSize(prev);
				}else{
					Bitmap prev = albumCache.put(albumId, bmp);					
					albumCacheSize -= bitmapSize(prev);
					albumCacheSize += bitmapSize(bmp);
				}
			}
			// Called after the map lock is released. The trim methods take each map's lock one at
			// a time, so this thread never holds two map locks together.
			purgeCaches();
		}
		return bmp;
	}
	
	public static Bitmap getAlbumBitmap(Long albumId, String albumKey, int width, int height, BitmapFactory.Options opts) {
		Bitmap bmp = null;

		// Caching is keyed by a non-negative id when there is one, and otherwise by the key
		// string. With a null or negative id and a null key, nothing is cached, and every call
		// decodes again.
		if (albumId != null && albumId >= 0) {
			synchronized (idCacheA) {
				bmp = idCacheA.get(albumId);
			}
		} else if (albumKey != null) {
			synchronized (nameCacheB) {
				bmp = nameCacheB.get(albumKey);
			}
		}

		// Unlike the album-cache path, any cached entry is reused here whatever its dimensions,
		// including the empty marker.
		if (bmp == null) {
			bmp = ArtworkHelper.decodeArtistBitmap(albumId, albumKey, ArtworkSize.SQUARE, width, height, opts);
			if (albumId != null && albumId >= 0){
				synchronized (idCacheA) {
					if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
						Bitmap prev = idCacheA.put(albumId, ArtworkHelper2.emptyBitmap);
						idCacheASize -= bitmapSize(prev);
					} else {
						Bitmap prev = idCacheA.put(albumId, bmp);
						idCacheASize -= bitmapSize(prev);
						idCacheASize += bitmapSize(bmp);
					}
				}
			} else if (albumKey != null) {
				synchronized (nameCacheB) {
					if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
						Bitmap prev = nameCacheB.put(albumKey, ArtworkHelper2.emptyBitmap);
						nameCacheBSize -= bitmapSize(prev);
					} else {
						Bitmap prev = nameCacheB.put(albumKey, bmp);
						nameCacheBSize -= bitmapSize(prev);
						nameCacheBSize += bitmapSize(bmp);
					}
				}
			}
			purgeCaches();
		}
		
		return bmp;
	}
	
	public static Bitmap putStringKeyCache(String key, long id, Bitmap bmp){
		// The id is appended to the caller's key with a fixed separator, so the same key with
		// different ids gets separate entries. For example, "x" with id 5 becomes "x^_^5".
		// removeStringKey and getStringKeyDrawable build the key the same way.
		key +="^_^"+ id;
		// Null is stored as the empty marker because a null value would look the same as a miss to
		// getStringKeyDrawable.
		if(bmp == null){
			bmp = ArtworkHelper2.emptyBitmap;
		}
		Bitmap ret;
		synchronized(stringKeyCache){
			// The previous value is returned and its size subtracted. This is how a placeholder
			// set by getStringKeyDrawable gets replaced with real art.
			ret = stringKeyCache.put(key, bmp);
			stringKeyCacheSize -= bitmapSize(ret);
			stringKeyCacheSize += bitmapSize(bmp);
		}
		
		purgeCaches();
		return ret;
	}
	
	private static ArtDrawableResult toDrawableResult(Context context, Bitmap bmp){
		if(bmp == null){
			return nullResult;
		}else if(bmp == ArtworkHelper2.placeholderBitmap){
			return loadingResult;
		}else if(bmp == ArtworkHelper2.emptyBitmap){
			return emptyResult;
		}else{
			// A new drawable wraps the cached bitmap on each call. Centre gravity draws it at its
			// own size in the middle of the bounds instead of stretching it.
			BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), bmp);
			bmpDrawable.setGravity(Gravity.CENTER);
			return new ArtDrawableResult(bmpDrawable, false, false);
		}
	}
	
	public static ArtDrawableResult getAlbumDrawable(Context context, Long albumId, int width, int height) {
		Bitmap bmp;
		synchronized (albumCache) {
			bmp = albumCache.get(albumId);
		}
		// Same reuse rule as getAlbumBitmap: a cached entry is kept when its width or its height
		// matches. Unlike getAlbumBitmap, the result is wrapped, and a failed decode comes back as
		// the shared null or empty result.
		if (bmp == null || (bmp.getWidth() != width && bmp.getHeight() != height)) {
			bmp = AlbumArtHelper.getAlbumArt(context, albumId, width, height, defaultOptions);
			synchronized (albumCache) {
				if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
					Bitmap prev = albumCache.put(albumId, ArtworkHelper2.emptyBitmap);
					albumCacheSize -= bitmapSize(prev);
				} else {
					Bitmap prev = albumCache.put(albumId, bmp);
					albumCacheSize -= bitmapSize(prev);
					albumCacheSize += bitmapSize(bmp);
				}
			}
			purgeCaches();
			return toDrawableResult(context, bmp);
		} else {
			return toDrawableResult(context, bmp);
		}
	}
	
	public static ArtDrawableResult getAlbumDrawable(Context context, Long albumId, String albumKey, int width, int height) {		
		// Square art is decoded with squareOptions.
		return loadAlbumDrawable(context, albumId, albumKey, width, height, squareOptions);
	}
	
	private static ArtDrawableResult loadAlbumDrawable(Context context, Long albumId, String albumKey, int width, int height, BitmapFactory.Options opts) {
		Bitmap bmp = null;

		if (albumId != null && albumId >= 0) {
			synchronized (idCacheA) {
				bmp = idCacheA.get(albumId);
			}
		} else if (albumKey != null) {
			synchronized (nameCacheB) {
				bmp = nameCacheB.get(albumKey);
			}
		}

		// Any cached entry is returned regardless of its size, so art decoded at one size keeps
		// being served at other requested sizes until it is removed or trimmed.
		if (bmp != null) {
			return toDrawableResultAlt(context, bmp);
		} else {
			bmp = ArtworkHelper.decodeArtistBitmap(albumId, albumKey, ArtworkSize.SQUARE, width, height, opts);
			if (albumId != null && albumId >= 0){
				synchronized (idCacheA) {
					if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
						Bitmap prev = idCacheA.put(albumId, ArtworkHelper2.emptyBitmap);
						idCacheASize -= bitmapSize(prev);
					} else {
						Bitmap prev = idCacheA.put(albumId, bmp);
						idCacheASize -= bitmapSize(prev);
						idCacheASize += bitmapSize(bmp);
					}
				}
			} else if (albumKey != null) {
				synchronized (nameCacheB) {
					if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
						Bitmap prev = nameCacheB.put(albumKey, ArtworkHelper2.emptyBitmap);
						nameCacheBSize -= bitmapSize(prev);
					} else {
						Bitmap prev = nameCacheB.put(albumKey, bmp);
						nameCacheBSize -= bitmapSize(prev);
						nameCacheBSize += bitmapSize(bmp);
					}
				}
			}
			purgeCaches();
			return toDrawableResultAlt(context, bmp);
		}
	}
	
	public static ArtDrawableResult getDrawableByNameOrId(Context ctx, String name, Long id, int width, int height){
		// The helper is asked first with the name and id. Only when it returns null does the
		// lookup fall back to idCacheB, which is keyed by id alone and caches a failure as the
		// empty marker.
		Bitmap bmp = AlbumArtHelper.loadBitmap(ctx, name, id, width, height, true, defaultOptions);
		if(bmp != null){
			return toDrawableResultAlt(ctx, bmp);
		}else{
			return getIdCacheBDrawable(ctx, id, width, height, defaultOptions);
		}
	}
	
	/**
	 * Shared by the string-key and folder paths. Real bitmaps are wrapped in a rounded drawable
	 * with a corner radius of 10, and the three markers map to the shared results exactly as in
	 * toDrawableResult.
	 */
	private static ArtDrawableResult toRoundedDrawableResult(Bitmap bmp){
		if(bmp == null){
			return nullResult;
		}else if(bmp == ArtworkHelper2.placeholderBitmap){
			return loadingResult;
		}else if(bmp == ArtworkHelper2.emptyBitmap){
			return emptyResult;
		}else{
			RoundedArtDrawable rounded = new RoundedArtDrawable(bmp);
			rounded.applyDefaults();
			rounded.applyStyle();
			rounded.setCornerRadius(10.0f);
			return new ArtDrawableResult(rounded, false, false);
		}
	}
	
	public static ArtDrawableResult getStringKeyDrawable(String key, long keyid){
		key += "^_^" + keyid;
		Bitmap bmp;
		synchronized(stringKeyCache){
			// The lookup and the placeholder insert happen under one lock, so only the first
			// caller for a key sees a miss. The first call returns the null result. Later calls
			// get the loading result until putStringKeyCache stores the art. The placeholder
			// counts zero bytes, so no purge is needed here.
			bmp = stringKeyCache.get(key);
			if(bmp == null){	
				stringKeyCache.put(key, ArtworkHelper2.placeholderBitmap);
			}
		}
		
		return toRoundedDrawableResult(bmp);
	}
	
	//removes the id from the album caches, albumId can be null
	public static void removeFromCaches(Long albumId){
		// A null id is accepted because LinkedHashMap allows a null key. A missing entry returns
		// null, and bitmapSize(null) subtracts 0. Only the three album-art maps are touched, not
		// the square, large or name caches.
		synchronized(albumCache){
			Bitmap bmp = albumCache.remove(albumId);
			albumCacheSize -= bitmapSize(bmp);
		}
		synchronized(idCacheB){
			Bitmap bmp = idCacheB.remove(albumId);
			idCacheBSize -= bitmapSize(bmp);
		}
		synchronized(idCacheC){
			Bitmap bmp = idCacheC.remove(albumId);
			idCacheCSize -= bitmapSize(bmp);
		}
	}
	
	public static void updateFolderCache(Long folderId, boolean deleteKey){
		Bitmap bmp;
		synchronized(folderCache){
			// Removing the key lets the next getFolderDrawable call start a fresh load. Storing
			// the empty marker instead records that the folder has no art, so
			// getFolderDrawableScaled returns the shared empty result without decoding.
			if(deleteKey){
				bmp = folderCache.remove(folderId);
				folderCacheSize -= bitmapSize(bmp);
			}else{
				bmp = folderCache.put(folderId, ArtworkHelper2.emptyBitmap);
				folderCacheSize -= bitmapSize(bmp);
			}
		}
	}
	
	public static boolean clearAndHasAlbumArt(Context context, Long albumId){
		// Passes a null key, so the helper checks by id only.
		return clearAndHasCachedArt(context, albumId, null);
	}
	
	public static boolean clearAndHasCachedArt(Context context, Long albumId, String albumKey){
		// The memory entries are dropped before the helper is asked, so a later lookup decodes
		// again whatever it answers.
		removeFromCaches(albumId);
		return AlbumArtHelper.hasCachedArt(context, albumKey, albumId);
	}
	
	public static boolean clearAndDeleteArtistArt(Long id, String name) {
		// Clears the id-keyed square and large entries, or the name-keyed ones when there is no
		// usable id, before the helper deletes the art. A later lookup therefore cannot be served
		// from memory.
		removeCachedArt(id, name);
		return ArtworkHelper.deleteArtistArt(id, name);
	}
	
	/**
	 * Trims only idCacheC, least recently used first, stepping over markers. Returns the reduced
	 * size.
	 */
	private static long trimIdCacheC(long size, long purgeSize){
		if(idCacheCSize > 0){
			synchronized(idCacheC){
				Iterator<Bitmap> i = idCacheC.values().iterator();
				while(size > purgeSize){
					if(!i.hasNext()){
						break;
					}
					
					Bitmap bmp = i.next();
					if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
						i.remove();
						long value = bitmapSize(bmp);
						idCacheCSize -= value;
						size -= value;
					}
				}
			}
		}
		return size;
	}
	
	public static Bitmap getIdCacheBBitmap(Context context, Long albumId, int width, int height, BitmapFactory.Options opts){
		Bitmap bmp;
		synchronized(idCacheB){
			bmp = idCacheB.get(albumId);
		}
		// Any cached entry is reused without a size check. A failed decode is cached as the empty
		// marker, but this call returns the raw result, which may be null.
		if(bmp == null){
			bmp = AlbumArtHelper.getAlbumArt(context, albumId, width, height, opts);
			synchronized(idCacheB){
				if(bmp == null || bmp == ArtworkHelper2.emptyBitmap){
					Bitmap prev = idCacheB.put(albumId, ArtworkHelper2.emptyBitmap);
					idCacheBSize -= bitmapSize(prev);
				}else{
					Bitmap prev = idCacheB.put(albumId, bmp);					
					idCacheBSize -= bitmapSize(prev);
					idCacheBSize += bitmapSize(bmp);
				}
			}
			purgeCaches();
		}
		return bmp;
	}
	
	public static Bitmap getLargeArtBitmap(Long albumId, String albumKey, int width, int height, BitmapFactory.Options opts) {
		Bitmap bmp = null;
		if(albumId != null && albumId >= 0){
			synchronized (thumbCache) {
				bmp = thumbCache.get(albumId);
			}
		}else if(albumKey != null){
			synchronized (nameCacheA) {
				bmp = nameCacheA.get(albumKey);
			}
		}

		// Same width-or-height reuse rule as the album cache, applied to the large art, which is
		// keyed by id or by name the same way as the square art.
		if (bmp == null || (bmp.getWidth() != width && bmp.getHeight() != height)) {
			bmp = ArtworkHelper.decodeArtistBitmap(albumId, albumKey, ArtworkSize.LARGE, width, height, opts);
			if(albumId != null && albumId >= 0){
				synchronized (thumbCache) {
					if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
						Bitmap prev = thumbCache.put(albumId, ArtworkHelper2.emptyBitmap);
						thumbCacheSize -= bitmapSize(prev);
					} else {
						Bitmap prev = thumbCache.put(albumId, bmp);	
						thumbCacheSize -= bitmapSize(prev);
						thumbCacheSize += bitmapSize(bmp);
					}
				}
			}else if(albumKey != null){
				synchronized (nameCacheA) {
					if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
						Bitmap prev = nameCacheA.put(albumKey, ArtworkHelper2.emptyBitmap);
						nameCacheASize -= bitmapSize(prev);
					} else {
						Bitmap prev = nameCacheA.put(albumKey, bmp);
						nameCacheASize -= bitmapSize(prev);
						nameCacheASize += bitmapSize(bmp);
					}
				}
			}
			purgeCaches();
		}
		return bmp;
	}
	
	
	private static ArtBitmapResult toBitmapResult(Bitmap bmp){
		// Checked in order: null, then placeholder, then empty. Only a real bitmap gets a new
		// result object.
		return bmp == null ? nullBitmapResult : (bmp == ArtworkHelper2.placeholderBitmap ? loadingBitmapResult : (bmp == ArtworkHelper2.emptyBitmap ? emptyBitmapResult :
			new ArtBitmapResult(bmp, false, false)));
	}
	
	private static ArtDrawableResult toDrawableResultAlt(Context context, Bitmap bmp){
		// Gives the same mapping and the same centred drawable as toDrawableResult.
		if(bmp == null){
			return nullResult;
		}else if(bmp == ArtworkHelper2.placeholderBitmap){
			return loadingResult;
		}else if(bmp == ArtworkHelper2.emptyBitmap){
			return emptyResult;
		}else{
			BitmapDrawable bmpDrawable = new BitmapDrawable(context.getResources(), bmp);
			bmpDrawable.setGravity(Gravity.CENTER);
			return new ArtDrawableResult(bmpDrawable, false, false);
		}
	}
	
	public static ArtDrawableResult getIdCacheBDrawableDefault(Context context, Long albumId, int width, int height){
		// Keyed by id in idCacheB and decoded with defaultOptions. A hit of any size is reused.
		return getIdCacheBDrawable(context, albumId, width, height, defaultOptions);
	}
		
	public static ArtDrawableResult getLargeAlbumDrawable(Context context, Long albumId, String albumKey, int width, int height) {
		Bitmap bmp = null;
		if(albumId != null && albumId >= 0){
			synchronized (thumbCache) {
				bmp = thumbCache.get(albumId);
			}
		}else if(albumKey != null){
			synchronized (nameCacheA) {
				bmp = nameCacheA.get(albumKey);
			}
		}

		if (bmp == null || (bmp.getWidth() != width && bmp.getHeight() != height)) {
			// Large art requested as a drawable is decoded with squareOptions, not defaultOptions.
			bmp = ArtworkHelper.decodeArtistBitmap(albumId, albumKey, ArtworkSize.LARGE, width, height, squareOptions);
			if(albumId != null && albumId >= 0){
				synchronized (thumbCache) {
					if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
						Bitmap prev = thumbCache.put(albumId, ArtworkHelper2.emptyBitmap);
						thumbCacheSize -= bitmapSize(prev);
					} else {
						Bitmap prev = thumbCache.put(albumId, bmp);	
						thumbCacheSize -= bitmapSize(prev);
						thumbCacheSize += bitmapSize(bmp);
					}
				}
			}else if(albumKey != null){
				synchronized (nameCacheA) {
					if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
						Bitmap prev = nameCacheA.put(albumKey, ArtworkHelper2.emptyBitmap);
						nameCacheASize -= bitmapSize(prev);
					} else {
						Bitmap prev = nameCacheA.put(albumKey, bmp);
						nameCacheASize -= bitmapSize(prev);
						nameCacheASize += bitmapSize(bmp);
					}
				}
			}
			purgeCaches();
			return toDrawableResult(context, bmp);
		}else{
			return toDrawableResult(context, bmp);
		}
	}
	
	private static ArtDrawableResult getIdCacheEDrawable(Context ctx, Long id, String name, int width, int height, BitmapFactory.Options ops) {		
		Bitmap bmp;
		synchronized (idCacheE) {
			// Keyed by id but decoded from the name, so two ids that share a name get separate
			// entries.
			bmp = idCacheE.get(id);
		}
		// Any cached entry is returned without a size check, including the empty marker.
		if(bmp != null){
			return toDrawableResultAlt(ctx, bmp);
		}else{
		    bmp = GenreArtwork.getGenreBitmap(name, width, height, ops);
			synchronized (idCacheE) {
				if(bmp == null || bmp == ArtworkHelper2.emptyBitmap){
					Bitmap prev = idCacheE.put(id, ArtworkHelper2.emptyBitmap);
					idCacheESize -= bitmapSize(prev);
				}else{
					Bitmap prev = idCacheE.put(id, bmp);					
					idCacheESize -= bitmapSize(prev);
					idCacheESize += bitmapSize(bmp);
				}
			}
			purgeCaches();
			return toDrawableResultAlt(ctx, bmp);
		}
	}
	
	public static void clearAllCaches(){
		// Each map is cleared and its counter zeroed under that map's own lock, one map at a time.
		// Another thread can fill an already cleared map before later maps are cleared. Markers
		// and placeholders are dropped too, so pending string-key and folder loads start over.
		synchronized (albumCache) {
			albumCache.clear();
			albumCacheSize = 0;
		}
		synchronized (idCacheB) {
			idCacheB.clear();
			idCacheBSize = 0;
		}
		synchronized (idCacheC) {
			idCacheC.clear();
			idCacheCSize = 0;
		}
		synchronized (thumbCache) {
			thumbCache.clear();
			thumbCacheSize = 0;
		}
		synchronized (idCacheA) {
			idCacheA.clear();
			idCacheASize = 0;
		}
		synchronized (nameCacheA) {
			nameCacheA.clear();
			nameCacheASize = 0;
		}
		synchronized (nameCacheB) {
			nameCacheB.clear();
			nameCacheBSize = 0;
		}
		synchronized (idCacheD) {
			idCacheD.clear();
			idCacheDSize = 0;
		}
		synchronized(idCacheE){
			idCacheE.clear();
			idCacheESize = 0;
		}
		synchronized(folderCache){
			folderCache.clear();
			folderCacheSize = 0;
		}
		synchronized(stringKeyCache){
			stringKeyCache.clear();
			stringKeyCacheSize = 0;
		}
	}
	
	public static void removeCachedArt(Long albumId, String albumKey) {
		// Mirrors the keying in the square and large lookups: a non-negative id clears the id
		// maps, otherwise the key clears the name maps. Entries stored under the other key are
		// left alone.
		if (albumId != null && albumId >= 0) {
			synchronized (thumbCache) {
				Bitmap bmp = thumbCache.remove(albumId);
				thumbCacheSize -= bitmapSize(bmp);
			}
			synchronized (idCacheA) {
				Bitmap bmp = idCacheA.remove(albumId);
				idCacheASize -= bitmapSize(bmp);
			}
			
		} else if (albumKey != null) {
			synchronized (nameCacheA) {
				Bitmap bmp = nameCacheA.remove(albumKey);
				nameCacheASize -= bitmapSize(bmp);
			}
			synchronized (nameCacheB) {
				Bitmap bmp = nameCacheB.remove(albumKey);
				nameCacheBSize -= bitmapSize(bmp);
			}
		}
	}
	
	public static void removeStringKey(String key, long keyid){
		// Builds the same suffixed key as putStringKeyCache. A missing key subtracts 0.
		key += "^_^" + keyid;
		synchronized(stringKeyCache){
			Bitmap bmp = stringKeyCache.remove(key);
			stringKeyCacheSize -= bitmapSize(bmp);
		}
	}
	
	/**
	 * Trims in this order: idCacheA, thumbCache, nameCacheB, nameCacheA. Each map is entered only
	 * while the size is still above the target, and its least recently used entries go first.
	 */
	private static long trimThumbAndNameCaches(long size, long purgeSize){
		if(idCacheASize > 0){
			synchronized (idCacheA) {
				Iterator<Bitmap> i = idCacheA.values().iterator();
				while(size > purgeSize){
					if(!i.hasNext()){
						break;
					}
					
					Bitmap bmp = i.next();
					if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
						i.remove();
						long value = bitmapSize(bmp);
						idCacheASize -= value;
						size -= value;
					}
				}
			}
		}
		if(size > purgeSize){
			if(thumbCacheSize > 0){
				synchronized (thumbCache) {
					Iterator<Bitmap> i = thumbCache.values().iterator();
					while(size > purgeSize){
						if(!i.hasNext()){
							break;
						}
						
						Bitmap bmp = i.next();
						if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
							i.remove();
							long value = bitmapSize(bmp);
							thumbCacheSize -= value;
							size -= value;
						}
					}
				}
			}
			if(size > purgeSize){
				if(nameCacheBSize > 0){
					synchronized (nameCacheB) {
						Iterator<Bitmap> i = nameCacheB.values().iterator();
						while(size > purgeSize){
							if(!i.hasNext()){
								break;
							}
							
							Bitmap bmp = i.next();
							if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
								i.remove();
								long value = bitmapSize(bmp);
								nameCacheBSize -= value;
								size -= value;
							}
						}
					}
				}
				if(size > purgeSize && nameCacheASize > 0){
					synchronized (nameCacheA) {
						Iterator<Bitmap> i = nameCacheA.values().iterator();
						while(size > purgeSize){
							if(!i.hasNext()){
								break;
							}
							
							Bitmap bmp = i.next();
							if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
								i.remove();
								long value = bitmapSize(bmp);
								nameCacheASize -= value;
								size -= value;
							}
						}
					}
				}
			}
		}
		return size;
	}
	
	private static long bitmapSize(Bitmap bmp){
		// Markers and null always count as 0, so storing or removing them never moves a counter.
		if(bmp == null || bmp == ArtworkHelper2.emptyBitmap || bmp == ArtworkHelper2.placeholderBitmap){
			return 0;
		}else{
			Bitmap.Config config = bmp.getConfig();
			if(config != null){
				// The size is width × height × bytes for the config. A 300×300 RGB_565 bitmap
				// counts 180,000 bytes, and the same bitmap in ARGB_8888 counts 360,000.
				return bytesPerPixel[config.ordinal()] * bmp.getWidth() * bmp.getHeight();
			}else{
				// A bitmap that reports no config is counted at 4 bytes per pixel, the larger
				// estimate.
				return defaultBytesPerPixel * bmp.getWidth() * bmp.getHeight();
			}
		}
	}
	
	public static Bitmap getIdCacheEBitmap(Long albumId, String albumKey, int width, int height, BitmapFactory.Options opts){
		Bitmap bmp;
		synchronized(idCacheE){
			bmp = idCacheE.get(albumId);
		}
		// Any cached entry is reused without a size check. The genre helper decodes from the key
		// string, while the cache is keyed by the id.
		if(bmp == null){
			bmp = GenreArtwork.getGenreBitmap(albumKey, width, height, opts);
			synchronized(idCacheE){
				if(bmp == null || bmp == ArtworkHelper2.emptyBitmap){
					Bitmap prev = idCacheE.put(albumId, ArtworkHelper2.emptyBitmap);
					idCacheESize -= bitmapSize(prev);
				}else{
					Bitmap prev = idCacheE.put(albumId, bmp);					
					idCacheESize -= bitmapSize(prev);
					idCacheESize += bitmapSize(bmp);
				}
			}
			purgeCaches();
		}
		return bmp;
	}
	
	public static ArtBitmapResult getIdCacheCResult(Context context, Long albumId, int width, int height){
		// Uses defaultOptions.
		return getIdCacheCResult(context, albumId, width, height, defaultOptions);		
	}
	
	public static ArtBitmapResult getIdCacheCResult(Context context, Long albumId, int width, int height, BitmapFactory.Options opts){
		Bitmap bmp;
		synchronized(idCacheC){
			bmp = idCacheC.get(albumId);
		}
		// A hit goes straight through toBitmapResult, so the caller sees the shared empty or
		// loading result for markers. A miss decodes once and caches failure as the empty marker.
		if(bmp != null){
			return toBitmapResult(bmp);
		}else{
			bmp = AlbumArtHelper.getAlbumArt(context, albumId, width, height, opts);
			synchronized(idCacheC){
				if(bmp == null || bmp == ArtworkHelper2.emptyBitmap){
					Bitmap prev = idCacheC.put(albumId, ArtworkHelper2.emptyBitmap);
					idCacheCSize -= bitmapSize(prev);
				}else{
					Bitmap prev = idCacheC.put(albumId, bmp);					
					idCacheCSize -= bitmapSize(prev);
					idCacheCSize += bitmapSize(bmp);
				}
			}
			
			purgeCaches();
			return toBitmapResult(bmp);
		}
	}
	
	public static ArtDrawableResult getIdCacheEDrawableDefault(Context ctx, Long id, String name, int width, int height) {		
		// Uses genreOptions.
		return getIdCacheEDrawable(ctx, id, name, width, height, genreOptions);
	}
	
	/**
	 * Inverse form of the test in getIdCacheDBitmap: a cached entry is kept if its width matches
	 * the requested width or its height the requested height.
	 */
	private static ArtDrawableResult loadIdCacheDDrawable(Context ctx, Long id, String name, int width, int height, BitmapFactory.Options ops) {		
		Bitmap bmp;
		synchronized (idCacheD) {
			bmp = idCacheD.get(id);
		}
		// A cached empty marker also goes through the size test. If its dimensions match neither
		// request, it is decoded again.
		if(bmp != null && (bmp.getWidth() == width || bmp.getHeight() == height)){
			return toDrawableResult(ctx, bmp);
		}else{
		    bmp = GenreArtwork.getGenreBitmap(name, width, height, ops);
			synchronized (idCacheD) {
				if(bmp == null || bmp == ArtworkHelper2.emptyBitmap){
					Bitmap prev = idCacheD.put(id, ArtworkHelper2.emptyBitmap);
					idCacheDSize -= bitmapSize(prev);
				}else{
					Bitmap prev = idCacheD.put(id, bmp);					
					idCacheDSize -= bitmapSize(prev);
					idCacheDSize += bitmapSize(bmp);
				}
			}
			purgeCaches();
			return toDrawableResult(ctx, bmp);
		}
	}
	
	public static ArtDrawableResult getFolderDrawable(Long folderId){
		Bitmap bmp;
		synchronized(folderCache){
			bmp = folderCache.get(folderId);
		}
		// The first check is made without holding the lock through the put. The second check under
		// the lock stops two callers from both inserting a placeholder. If another thread stored
		// art in between, that art is returned.
		if(bmp != null){
			return toRoundedDrawableResult(bmp);
		}else{			
			synchronized(folderCache){
				bmp = folderCache.get(folderId);
				if(bmp == null){					
					// Only a placeholder is stored, with no load started here. Callers get the
					// null result this time and the loading result afterwards, until
					// updateFolderCache or a scaled load stores something else.
					folderCache.put(folderId, ArtworkHelper2.placeholderBitmap);					
				}
			}		
			return toRoundedDrawableResult(bmp);
		}
	}
	
	public static void clearThumbAndLargeCaches(){
		// Clears only the id-keyed square and large art. The name-keyed maps are cleared
		// separately by clearNameCaches.
		synchronized(thumbCache){
			thumbCache.clear();
			thumbCacheSize = 0;
		}
		synchronized(idCacheA){
			idCacheA.clear();			
			idCacheASize = 0;
		}
	}
	
	public static boolean clearAndDeleteGenreArt(Long id, String name) {
		// Clears both genre maps for the id before the art is deleted by name.
		removeIdDE(id);
		return GenreArtwork.deleteGenreArt(name);
	}
	
	/**
	 * Removes the id from both idCacheE and idCacheD, each under its own lock. A missing id
	 * subtracts 0.
	 */
	public static void removeIdDE(Long albumId){
		synchronized(idCacheE){
			Bitmap bmp = idCacheE.remove(albumId);
			idCacheESize -= bitmapSize(bmp);
		}
		synchronized(idCacheD){
			Bitmap bmp = idCacheD.remove(albumId);
			idCacheDSize -= bitmapSize(bmp);
		}
	}
	
	/**
	 * Trims idCacheE and then idCacheD, least recently used first, stepping over markers. Both are
	 * trimmed together in every purge order.
	 */
	private static long trimIdCacheDE(long size, long purgeSize) {
		if (idCacheESize > 0) {
			synchronized (idCacheE) {
				Iterator<Bitmap> i = idCacheE.values().iterator();
				while (size > purgeSize) {
					if (!i.hasNext()) {
						break;
					}
					Bitmap bmp = i.next();
					if (bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap) {
						i.remove();
						long val = bitmapSize(bmp);
						idCacheESize -= val;
						size -= val;
					}
				}
			}
		}
		if (size > purgeSize && idCacheDSize > 0) {
			synchronized (idCacheD) {
				Iterator<Bitmap> i = idCacheD.values().iterator();
				while (size > purgeSize) {
					if (!i.hasNext()) {
						break;
					}
					Bitmap bmp = i.next();
					if (bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap) {
						i.remove();
						long val = bitmapSize(bmp);
						idCacheDSize -= val;
						size -= val;
					}
				}
			}
		}
		return size;
	}
	
	public static Bitmap getIdCacheDBitmap(Long albumId, String albumKey, int width, int height, BitmapFactory.Options opts) {
		Bitmap bmp;
		synchronized (idCacheD) {
			bmp = idCacheD.get(albumId);
		}
		// A cached entry is kept if either its width or its height matches. Only when both differ
		// is it decoded again from the key string.
		if (bmp == null || (bmp.getWidth() != width && bmp.getHeight() != height)) {
			bmp = GenreArtwork.getGenreBitmap(albumKey, width, height, opts);
			synchronized (idCacheD) {
				if (bmp == null || bmp == ArtworkHelper2.emptyBitmap) {
					Bitmap prev = idCacheD.put(albumId, ArtworkHelper2.emptyBitmap);
					idCacheDSize -= bitmapSize(prev);
				} else {
					Bitmap prev = idCacheD.put(albumId, bmp);
					idCacheDSize -= bitmapSize(prev);
					idCacheDSize += bitmapSize(bmp);
				}
			}
			purgeCaches();
		}
		return bmp;
	}
	
	public static ArtDrawableResult getFolderDrawableScaled(Context ctx, Long folderId, int width, int height){
		Bitmap bmp;
		synchronized(folderCache){
			bmp = folderCache.get(folderId);
		}
		if(bmp != null){
			return toRoundedDrawableResult(bmp);
		}else{
			// An existing entry of any kind is returned as is, including a placeholder from
			// getFolderDrawable. The thumbnail is loaded only on a complete miss.
			bmp = ArtworkHelper2.loadScaledThumbnail(ctx, folderId, 1, width, height, videoOptions);
			synchronized(folderCache){
				// Any non-null result is stored and counted as real art. Null becomes the empty
				// marker, but this call returns the null result.
				if(bmp != null){
					Bitmap prev = folderCache.put(folderId, bmp);
					folderCacheSize -= bitmapSize(prev);
					folderCacheSize += bitmapSize(bmp);
				}else{
					Bitmap prev = folderCache.put(folderId, ArtworkHelper2.emptyBitmap);
					folderCacheSize -= bitmapSize(prev);
				}
			}
			purgeCaches();
			return toRoundedDrawableResult(bmp);
		}
	}
	
	private static ArtDrawableResult getIdCacheBDrawable(Context context, Long albumId, int width, int height, BitmapFactory.Options opts){
		Bitmap bmp;
		synchronized(idCacheB){
			bmp = idCacheB.get(albumId);
		}
		
		// A hit of any size is reused. This is the shared path for getIdCacheBDrawableDefault and
		// the fallback in getDrawableByNameOrId.
		if(bmp != null){
			return toDrawableResultAlt(context, bmp);
		}else{
			bmp = AlbumArtHelper.getAlbumArt(context, albumId, width, height, opts);
			synchronized(idCacheB){
				if(bmp == null || bmp == ArtworkHelper2.emptyBitmap){
					Bitmap prev = idCacheB.put(albumId, ArtworkHelper2.emptyBitmap);
					idCacheBSize -= bitmapSize(prev);
				}else{
					Bitmap prev = idCacheB.put(albumId, bmp);					
					idCacheBSize -= bitmapSize(prev);
					idCacheBSize += bitmapSize(bmp);
				}
			}
			
			purgeCaches();
			return toDrawableResultAlt(context, bmp);
		}
	}
	
	public static ArtDrawableResult getIdCacheDDrawableDefault(Context ctx, Long id, String name, int width, int height) {		
		// Uses genreOptions.
		return loadIdCacheDDrawable(ctx, id, name, width, height, genreOptions);
	}
	
	public static void clearNameCaches(){
		synchronized(nameCacheA){
			nameCacheA.clear();
			nameCacheASize = 0;
		}
		synchronized(nameCacheB){
			nameCacheB.clear();
			nameCacheBSize = 0;
		}
	}
	
	/**
	 * Trims only the folder map, stepping over placeholders and empty markers.
	 */
	private static long trimFolderCache(long size, long purgeSize){
		if(folderCacheSize > 0){
			synchronized(folderCache){
				Iterator<Bitmap> i = folderCache.values().iterator();
				while(size > purgeSize){
					if(!i.hasNext()){
						break;
					}
					Bitmap bmp = i.next();
					if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
						i.remove();
						long val = bitmapSize(bmp);
						folderCacheSize -= val;
						size -= val;
					}
				}
			}
		}
		return size;
	}
	
	/**
	 * Clears both genre maps.
	 */
	public static void clearIdDCaches(){
		synchronized(idCacheD){
			idCacheD.clear();
			idCacheDSize = 0;
		}
		synchronized(idCacheE){
			idCacheE.clear();
			idCacheESize = 0;
		}
	}
	
	/**
	 * Trims only the string-key map. Placeholders set by getStringKeyDrawable survive, so a
	 * pending load is not restarted by a purge.
	 */
	private static long trimStringKeyCache(long size, long purgeSize){
		if(stringKeyCacheSize > 0){
			synchronized(stringKeyCache){
				Iterator<Bitmap> i = stringKeyCache.values().iterator();
				while(size > purgeSize){
					if(!i.hasNext()){
						break;
					}
					Bitmap bmp = i.next();
					if(bmp != ArtworkHelper2.emptyBitmap && bmp != ArtworkHelper2.placeholderBitmap){
						i.remove();
						long val = bitmapSize(bmp);
						stringKeyCacheSize -= val;
						size -= val;
					}
				}
			}
		}
		return size;
	}
	
	/**
	 * Clears the three maps that removeFromCaches touches: albumCache, idCacheB and idCacheC.
	 */
	public static void clearAlbumIdCaches(){
		synchronized(albumCache){
			albumCache.clear();
			albumCacheSize = 0;
		}
		synchronized(idCacheB){
			idCacheB.clear();
			idCacheBSize = 0;
		}
		synchronized(idCacheC){
			idCacheC.clear();
			idCacheCSize = 0;
		}
	}
	
	public static void clearStringKeyCache(){
		// Also drops placeholders, so the next getStringKeyDrawable for any key returns the null
		// result and inserts a new placeholder.
		synchronized(stringKeyCache){
			stringKeyCache.clear();
			stringKeyCacheSize = 0;
		}
	}
	
	/**
	 * Entry counts include markers and placeholders, while the byte counters count those entries
	 * as zero.
	 */
	public static long getAlbumCacheCount(){
		synchronized(albumCache){
			return albumCache.size();
		}
	}
	
	public static long getIdCacheBCount(){
		synchronized(idCacheB){
			return idCacheB.size();
		}
	}
	
	public static long getIdCacheCCount(){
		synchronized(idCacheC){
			return idCacheC.size();
		}
	}
	
	public static long getThumbCacheCount(){
		synchronized(thumbCache){
			return thumbCache.size();
		}
	}
	
	public static long getNameCacheACount(){
		synchronized(nameCacheA){
			return nameCacheA.size();
		}
	}
	
	public static long getIdCacheACount(){
		synchronized(idCacheA){
			return idCacheA.size();
		}
	}
	
	public static long getNameCacheBCount(){
		synchronized(nameCacheB){
			return nameCacheB.size();
		}
	}
	
	public static long getIdCacheDCount(){
		synchronized(idCacheD){
			return idCacheD.size();
		}
	}
	
	public static long getIdCacheECount(){
		synchronized(idCacheE){
			return idCacheE.size();
		}
	}
	
	public static long getFolderCacheCount(){
		synchronized(folderCache){
			return folderCache.size();
		}
	}

	public static long getStringKeyCount(){
		synchronized(stringKeyCache){
			return stringKeyCache.size();
		}
	}
	
	/**
	 * Returned without a lock, and may lag behind a put that is in progress.
	 */
	public static long getAlbumCacheSize(){
		return albumCacheSize;
	}
	
	public static long getIdCacheBSize(){
		return idCacheBSize;
	}
	
	public static long getIdCacheCSize(){
		return idCacheCSize;
	}
	
	public static long getThumbCacheSize(){
		return thumbCacheSize;
	}
	
	public static long getIdCacheASize(){
		return idCacheASize;
	}
	
	public static long getNameCacheASize(){
		return nameCacheASize;
	}
	
	public static long getNameCacheBSize(){
		return nameCacheBSize;
	}
	
	public static long getIdCacheDSize(){
		return idCacheDSize;
	}
}
