/*
 * Immutable holder that pairs a loaded drawable with two flags: one marks it as taken from a
 * cache, the other as a fallback image.
 */
package com.lanbetor.music.artwork;

import android.graphics.drawable.Drawable;

public final class ArtDrawableResult {
   public final Drawable drawable;
   public final boolean isCached;
   public final boolean isFallback;

   public ArtDrawableResult(Drawable drawable, boolean isCached, boolean isFallback) {
      this.drawable = drawable;
      this.isCached = isCached;
      this.isFallback = isFallback;
   }
}
