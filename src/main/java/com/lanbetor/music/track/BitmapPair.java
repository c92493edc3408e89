/*
 * An immutable holder that pairs two bitmaps so they travel as one value.
 */
package com.lanbetor.music.track;

import android.graphics.Bitmap;

final class BitmapPair {
      public final Bitmap first;
      public final Bitmap second;

      public BitmapPair(Bitmap first, Bitmap second) {
         this.first = first;
         this.second = second;
      }
   }
