/*
 * Immutable holder that pairs a loaded bitmap with two flags: one marks it as taken from a cache,
 * the other as a fallback image.
 */
package com.lanbetor.music.artwork;

import android.graphics.Bitmap;

public final class ArtBitmapResult {
   public final Bitmap bitmap;
   public final boolean isCached;
   public final boolean isFallback;

   public ArtBitmapResult(Bitmap bitmap, boolean isCached, boolean isFallback) {
      this.bitmap = bitmap;
      this.isCached = isCached;
      this.isFallback = isFallback;
   }
}
