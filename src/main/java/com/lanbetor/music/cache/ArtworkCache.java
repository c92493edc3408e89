/*
 * Keeps an ordered, persisted list of FavoriteEntry items and a process-wide LRU cache of their
 * thumbnails keyed by target id. A single instance is built on first getInstance, restores the
 * list from PlayerSettings, and every method that changes the list rewrites the whole stored
 * string through saveItems. loadBitmap turns an entry into a cursor, picks a decoder by the
 * entry's kind and caches the result, or ArtworkHelper2.emptyBitmap when nothing decoded, so later
 * calls for that id skip the query until replaceItem, invalidateItems or a remove method evicts
 * it. Methods that touch the list are synchronized on the instance, and the bytesPerPixel table
 * here is read by BitmapLruCache.
 */
package com.lanbetor.music.cache;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.lanbetor.music.R;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.ArtworkHelper2;
import com.lanbetor.music.artwork.GenreArtwork;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.ArrayList;
import java.util.List;

public final class ArtworkCache {
   private static ArtworkCache instance;
   /**
    * Static, so it is shared by all callers and outlives nothing but the process; keys are Integer
    * target ids and capacity comes from BitmapLruCache.
    */
   private static final LruCache bitmapCache = new BitmapLruCache();
   /**
    * Fallback per-pixel size that BitmapLruCache uses when a bitmap reports no config.
    */
   static int defaultPixelBytes = 4;
   static int[] bytesPerPixel;
   /**
    * One past the highest target id seen; removals never lower it, so a removed entry's id is not
    * handed out again while this instance lives.
    */
   private int nextId;
   private final PlayerSettings settings;
   private final int thumbSize;
   /**
    * List order is the stored and returned order; swapItems is the only method that reorders it.
    */
   private final List entries;


   static {
      // Builds a table indexed by Bitmap.Config ordinal: ARGB_8888 gets 4 bytes, every other
      // config 2, so a 100x100 RGB_565 bitmap is estimated at 20000 bytes.
      Bitmap.Config[] configs = Bitmap.Config.values();
      bytesPerPixel = new int[configs.length];

      for(int i = 0; i < bytesPerPixel.length; ++i) {
         if(configs[i] == Bitmap.Config.ARGB_8888) {
            bytesPerPixel[i] = 4;
         } else {
            bytesPerPixel[i] = 2;
         }
      }

   }

   private ArtworkCache(PlayerSettings settings, int thumbSize) {
      this.settings = settings;
      this.thumbSize = thumbSize;
      this.entries = new ArrayList();
      // The list and nextId are filled before the instance is published, so addItem never reuses a
      // restored id.
      this.restoreItems(settings.getFavList());
   }

   public static synchronized ArtworkCache getInstance(Context context) {
      if(instance == null) {
         // The application context is kept rather than the caller's, since the instance lives as
         // long as the process.
         PlayerSettings settings = PlayerSettings.create(context.getApplicationContext(), true);
         // Used as both width and height for every decode in loadBitmap.
         int thumbSize = context.getResources().getDimensionPixelSize(R.dimen.default_thumb_dimen);
         instance = new ArtworkCache(settings, thumbSize);
      }

      return instance;
   }

   // Parses the "~"-separated list of saved entries.
   private void restoreItems(String saved) {
      if(saved != null) {
         int start = 0;

         FavoriteEntry entry;
         // Each segment before a "~" is parsed in turn; segments that parse to null are skipped
         // without stopping the scan, so "a~b~c" parses "a" and "b" here and "c" after the loop.
         for(int separator = saved.indexOf("~", 0); separator != -1; separator = saved.indexOf("~", start)) {
            entry = FavoriteEntry.parse(saved.substring(start, separator));
            if(entry != null) {
               this.nextId = Math.max(this.nextId, entry.getTargetId() + 1);
               this.entries.add(entry);
            }

            start = separator + 1;
         }

         // The text after the last "~" (the whole string when there is none) is parsed last. Each
         // parsed id raises nextId past it, so parsed ids 3, 7 and 5 leave nextId at 8, one past the highest.
         entry = FavoriteEntry.parse(saved.substring(start));
         if(entry != null) {
            this.nextId = Math.max(this.nextId, entry.getTargetId() + 1);
            this.entries.add(entry);
         }
      }

   }

   private void saveItems() {
      StringBuilder builder = new StringBuilder();

      for(int i = 0; i < this.entries.size(); ++i) {
         // Every entry gets a trailing "~", and the last one is removed below, giving the format
         // restoreItems splits.
         builder.append(((FavoriteEntry)this.entries.get(i)).serialize()).append("~");
      }

      // An empty list stores null rather than an empty string, and restoreItems treats null as no
      // entries.
      if(builder.length() > 0) {
         builder.deleteCharAt(builder.length() - 1);
         String serialized = builder.toString();
         this.settings.setFavList(serialized);
      } else {
         this.settings.setFavList((String)null);
      }

   }

   /**
    * Only reads the cache: null means not loaded yet or evicted, while emptyBitmap means a load
    * was tried and found nothing.
    */
   public static Bitmap getCachedBitmap(FavoriteEntry entry) {
      return (Bitmap)bitmapCache.get(Integer.valueOf(entry.getTargetId()));
   }

   public final synchronized int size() {
      return this.entries.size();
   }

   /**
    * On a miss the entry is queried and decoded on the calling thread, and whatever results is
    * cached under the target id, so a second call for the same id returns the cached object.
    */
   public final Bitmap loadBitmap(Context context, FavoriteEntry entry) {
      Integer key = Integer.valueOf(entry.getTargetId());
      Bitmap bitmap = (Bitmap)bitmapCache.get(key);
      Bitmap result;
      if(bitmap == null) {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // A 32 KB decode buffer and RGB_565, which the bytesPerPixel table counts at 2 bytes per
         // pixel against 4 for ARGB_8888, keep each thumbnail small in the cache.
         options.inTempStorage = new byte[32768];
         options.inPreferredConfig = Bitmap.Config.RGB_565;
         Cursor cursor;
         // Each case starts from result = bitmap, which is null here, so a null or empty cursor
         // leaves result null and falls to emptyBitmap below.
         switch(entry.getKind()) {
         // Kind -8 reads "composer" from the first row and decodes with a null artist id; values
         // MusicUtils.isUnknown flags are skipped.
         case -8:
            cursor = entry.resolveAndQuery(context, (String)null, (String)null, (String)null);
            result = bitmap;
            if(cursor != null) {
               if(cursor.moveToFirst()) {
                  String composer = cursor.getString(cursor.getColumnIndexOrThrow("composer"));
                  if(!MusicUtils.isUnknown(composer)) {
                     result = ArtworkHelper.decodeArtistBitmap((Long)null, composer, ArtworkSize.LARGE, this.thumbSize, this.thumbSize, options);
                  }
               }

               cursor.close();
            }
            break;
         // Kinds -7 and -5 hand the whole cursor to MusicUtils.loadBitmapFromCursor without moving
         // it first.
         case -7:
            cursor = entry.resolveAndQuery(context, (String)null, (String)null, (String)null);
            result = bitmap;
            if(cursor != null) {
               result = MusicUtils.loadBitmapFromCursor(context, cursor, this.thumbSize, options);
               cursor.close();
            }
            break;
         // Kind -6 takes "_id" from the first row.
         case -6:
            cursor = entry.resolveAndQuery(context, (String)null, (String)null, (String)null);
            result = bitmap;
            if(cursor != null) {
               if(cursor.moveToFirst()) {
                  result = ArtworkHelper2.loadScaledThumbnail(context, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))), 3, this.thumbSize, this.thumbSize, options);
               }

               cursor.close();
            }
            break;
         case -5:
            cursor = entry.resolveAndQuery(context, (String)null, (String)null, (String)null);
            result = bitmap;
            if(cursor != null) {
               result = MusicUtils.loadBitmapFromCursor(context, cursor, this.thumbSize, options);
               cursor.close();
            }
            break;
         // Kinds -4 and -1 both decode from the first row's "album_id".
         case -4:
            cursor = entry.resolveAndQuery(context, (String)null, (String)null, (String)null);
            result = bitmap;
            if(cursor != null) {
               if(cursor.moveToFirst()) {
                  result = AlbumArtHelper.getAlbumArt(context, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("album_id"))), this.thumbSize, this.thumbSize, options);
               }

               cursor.close();
            }
            break;
         // Kind -3 is the only one queried through queryMatches, and reads "name" from the first
         // row.
         case -3:
            cursor = entry.queryMatches(context, (String)null);
            result = bitmap;
            if(cursor != null) {
               if(cursor.moveToFirst()) {
                  result = GenreArtwork.getGenreBitmap(cursor.getString(cursor.getColumnIndexOrThrow("name")), this.thumbSize, this.thumbSize, options);
               }

               cursor.close();
            }
            break;
         // Kind -2 needs both "artist" and "artist_id"; an unknown artist name leaves result null.
         case -2:
            cursor = entry.resolveAndQuery(context, (String)null, (String)null, (String)null);
            result = bitmap;
            if(cursor != null) {
               if(cursor.moveToFirst()) {
                  String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                  if(!MusicUtils.isUnknown(artist)) {
                     Long artistId = Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("artist_id")));
                     result = ArtworkHelper.decodeArtistBitmap(artistId, artist, ArtworkSize.LARGE, this.thumbSize, this.thumbSize, options);
                  }
               }

               cursor.close();
            }
            break;
         case -1:
            cursor = entry.resolveAndQuery(context, (String)null, (String)null, (String)null);
            result = bitmap;
            if(cursor != null) {
               if(cursor.moveToFirst()) {
                  result = AlbumArtHelper.getAlbumArt(context, Long.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("album_id"))), this.thumbSize, this.thumbSize, options);
               }

               cursor.close();
            }
            break;
         // Any other kind is not queried and ends up cached as emptyBitmap.
         default:
            result = bitmap;
         }

         bitmap = result;
         if(result == null) {
            // Caching the empty marker instead of null makes failed loads hits too, so they are
            // not queried again until evicted.
            bitmap = ArtworkHelper2.emptyBitmap;
         }

         bitmapCache.put(key, bitmap);
      }

      return bitmap;
   }

   /**
    * Linear scan by target id; returns null when no entry has that id.
    */
   public final synchronized FavoriteEntry findById(int id) {
      int count = this.entries.size();

      FavoriteEntry entry;
      for(int i = 0; i < count; ++i) {
         entry = (FavoriteEntry)this.entries.get(i);
         if(entry.getTargetId() == id) {
            return entry;
         }
      }

      entry = null;
      return entry;
   }

   /**
    * Keeps the id and list position, replaces the entry, evicts its bitmap so the next loadBitmap
    * decodes new artwork, and saves; returns null with nothing changed when the id is absent.
    */
   public final synchronized FavoriteEntry replaceItem(int id, int kind, String title, long mediaId, String name, long albumId, long extraId) {
      int count = this.entries.size();

      int index;
      for(index = 0; index < count; ++index) {
         if(((FavoriteEntry)this.entries.get(index)).getTargetId() == id) {
            break;
         }
      }

      FavoriteEntry entry;
      // index equals count only when the scan ran past the end without a match.
      if(index == count) {
         entry = null;
      } else {
         bitmapCache.remove(Integer.valueOf(id));
         entry = new FavoriteEntry(id, kind, title, mediaId, name, albumId, extraId);
         this.entries.set(index, entry);
         this.saveItems();
      }

      return entry;
   }

   /**
    * Appends at the end with the next id and saves right away.
    */
   public final synchronized FavoriteEntry addItem(int kind, String title, long mediaId, String name, long albumId, long extraId) {
      int id = this.nextId;
      ++this.nextId;
      FavoriteEntry entry = new FavoriteEntry(id, kind, title, mediaId, name, albumId, extraId);
      this.entries.add(entry);
      this.saveItems();
      return entry;
   }

   /**
    * Only evicts cached bitmaps; entries stay. Every entry is checked, so several may be evicted,
    * and each kind compares a different field: -1 mediaId with albumId, -4 albumId with albumId,
    * -2 mediaId with artistId, -3 mediaId with genreId, -8 title with composer, -7 title and
    * mediaId with name and playlistId.
    */
   public final synchronized void invalidateItems(long albumId, long artistId, String composer, long genreId, String name, long playlistId) {
      int count = this.entries.size();

      for(int i = 0; i < count; ++i) {
         FavoriteEntry entry = (FavoriteEntry)this.entries.get(i);
         // && binds tighter than ||, so each kind test and its field comparisons form one
         // alternative.
         if(entry.getKind() == -1 && entry.getMediaId() == albumId || entry.getKind() == -2 && entry.getMediaId() == artistId || entry.getKind() == -8 && entry.getTitle() != null && entry.getTitle().equals(composer) || entry.getKind() == -3 && entry.getMediaId() == genreId || entry.getKind() == -4 && entry.getAlbumId() == albumId || entry.getKind() == -7 && entry.getTitle().equals(name) && entry.getMediaId() == playlistId) {
            bitmapCache.remove(Integer.valueOf(entry.getTargetId()));
         }
      }

   }

   public final synchronized void removeItem(FavoriteEntry entry) {
      // Removal uses equals on the list; the settings are written only when something was removed.
      if(this.entries.remove(entry)) {
         this.saveItems();
      }

   }

   /**
    * Removes only the first kind -4 entry whose mediaId matches, saves, then evicts its bitmap;
    * returns false when none matches.
    */
   public final synchronized boolean removeAlbumItem(long mediaId) {
      int count = this.entries.size();
      int index = 0;

      boolean removed;
      while(true) {
         if(index < count) {
            FavoriteEntry entry = (FavoriteEntry)this.entries.get(index);
            if(entry.getKind() != -4 || mediaId != entry.getMediaId()) {
               ++index;
               continue;
            }

            this.entries.remove(index);
            this.saveItems();
            bitmapCache.remove(Integer.valueOf(entry.getTargetId()));
            removed = true;
            break;
         }

         removed = false;
         break;
      }

      return removed;
   }

   /**
    * title must be non-null since equals is called on it; only the first kind -7 entry matching
    * both title and mediaId is removed.
    */
   public final synchronized boolean removeNamedItem(String title, long mediaId) {
      int count = this.entries.size();
      int index = 0;

      boolean removed;
      while(true) {
         if(index < count) {
            FavoriteEntry entry = (FavoriteEntry)this.entries.get(index);
            if(entry.getKind() != -7 || !title.equals(entry.getTitle()) || mediaId != entry.getMediaId()) {
               ++index;
               continue;
            }

            this.entries.remove(index);
            this.saveItems();
            bitmapCache.remove(Integer.valueOf(entry.getTargetId()));
            removed = true;
            break;
         }

         removed = false;
         break;
      }

      return removed;
   }

   /**
    * The rebuilt entry keeps the target id, uses newTitle as both title and name and sets the last
    * two ids to -1; the cached bitmap stays under the unchanged id.
    */
   public final synchronized boolean renameNamedItem(String oldTitle, String newTitle, long mediaId) {
      int count = this.entries.size();
      int index = 0;

      boolean renamed;
      while(true) {
         if(index < count) {
            FavoriteEntry entry = (FavoriteEntry)this.entries.get(index);
            if(entry.getKind() != -7 || !oldTitle.equals(entry.getTitle()) || mediaId != entry.getMediaId()) {
               ++index;
               continue;
            }

            entry = new FavoriteEntry(entry.getTargetId(), -7, newTitle, mediaId, newTitle, -1L, -1L);
            this.entries.set(index, entry);
            this.saveItems();
            renamed = true;
            break;
         }

         renamed = false;
         break;
      }

      return renamed;
   }

   /**
    * Same first-match removal as removeAlbumItem, for kind -6 entries.
    */
   public final synchronized boolean removeTrackItem(long mediaId) {
      int count = this.entries.size();
      int index = 0;

      boolean removed;
      while(true) {
         if(index < count) {
            FavoriteEntry entry = (FavoriteEntry)this.entries.get(index);
            if(entry.getKind() != -6 || mediaId != entry.getMediaId()) {
               ++index;
               continue;
            }

            this.entries.remove(index);
            this.saveItems();
            bitmapCache.remove(Integer.valueOf(entry.getTargetId()));
            removed = true;
            break;
         }

         removed = false;
         break;
      }

      return removed;
   }

   /**
    * Positions come from equals-based indexOf; if either entry is absent nothing changes and false
    * is returned. Passing the same entry twice sets one slot twice and still saves.
    */
   public final synchronized boolean swapItems(FavoriteEntry first, FavoriteEntry second) {
      int firstIndex = this.entries.indexOf(first);
      int secondIndex = this.entries.indexOf(second);
      boolean swapped = false;
      if(firstIndex != -1 && secondIndex != -1) {
         this.entries.set(firstIndex, second);
         this.entries.set(secondIndex, first);
         this.saveItems();
         swapped = true;
      }

      return swapped;
   }

   /**
    * Returns a new array sized to the list, so later list changes do not alter it, though the
    * entries are the same objects.
    */
   public final synchronized FavoriteEntry[] toArray() {
      FavoriteEntry[] array = new FavoriteEntry[this.entries.size()];
      this.entries.toArray(array);
      return array;
   }
}
