/*
 * Bounds the shared artwork map by estimated bytes, with capacity 524288 in the units sizeOf
 * returns, about 512 KB.
 */
package com.lanbetor.music.cache;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.lanbetor.music.artwork.ArtworkHelper2;

final class BitmapLruCache extends LruCache {
   BitmapLruCache() {
      super(524288);
   }

   // Estimates the bitmap's size in bytes; getByteCount() needs API 12.
   @Override
   protected final int sizeOf(Object key, Object value) {
      Bitmap bitmap = (Bitmap)value;
      int size;
      if(Build.VERSION.SDK_INT >= 12) {
         size = bitmap.getByteCount();
      } else if(bitmap != null && bitmap != ArtworkHelper2.emptyBitmap && bitmap != ArtworkHelper2.placeholderBitmap) {
         Bitmap.Config config = bitmap.getConfig();
         if(config != null) {
            size = ArtworkCache.bytesPerPixel[config.ordinal()] * bitmap.getWidth() * bitmap.getHeight();
         } else {
            size = ArtworkCache.defaultPixelBytes * bitmap.getWidth() * bitmap.getHeight();
         }
      } else {
         size = 0;
      }

      return size;
   }
}
