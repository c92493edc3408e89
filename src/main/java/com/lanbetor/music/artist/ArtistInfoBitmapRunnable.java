/*
 * Holds an activity and a bitmap so that MusicUtils.applyBitmap can apply the bitmap to the
 * activity's infoScroll view whenever this runnable is run.
 */
package com.lanbetor.music.artist;

import android.graphics.Bitmap;

import com.lanbetor.music.MusicUtils;

final class ArtistInfoBitmapRunnable implements Runnable {
   final ArtistGetInfoActivity activity;
   final Bitmap bitmap;

   ArtistInfoBitmapRunnable(ArtistGetInfoActivity activity, Bitmap bitmap) {
      this.activity = activity;
      this.bitmap = bitmap;
   }

   @Override
   public final void run() {
      MusicUtils.applyBitmap(this.activity.infoScroll, this.bitmap);
   }
}
