/*
 * Loads the composer list placeholder bitmap from the host's icon set off the UI thread. It then
 * wraps the bitmap as the host's placeholder drawable on the UI thread. If the host has a post
 * pending, the adapter is told that its data changed so rows rebind with the new drawable;
 * otherwise the host tries to show the art.
 */
package com.lanbetor.music.artist2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class ArtworkLoadTask extends AsyncTask {
   final ComposerFragment2 host;

   private ArtworkLoadTask(ComposerFragment2 fragment) {
      this.host = fragment;
   }

   ArtworkLoadTask(ComposerFragment2 fragment, byte unused) {
      this(fragment);
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.host.iconSet.getComposerArtListBitmap();
   }

   @Override
   protected final void onPostExecute(Object result) {
      Bitmap bitmap = (Bitmap)result;
      Resources resources = this.host.getResources();
      this.host.placeholderArt = new BitmapDrawable(resources, bitmap);
      if(this.host.postPending) {
         this.host.composerAdapter.notifyDataSetChanged();
      } else {
         this.host.tryShowArt();
      }

      super.onPostExecute(bitmap);
   }
}
