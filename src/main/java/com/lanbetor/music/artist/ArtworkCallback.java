/*
 * Receives one downloaded artwork for a slot of ArtPickerGridAdapter and stores its file and
 * bitmap in the adapter's per-slot arrays, then shows it and clears the slot's loading flag.
 * requestId is compared with the adapter's generation so that results from an earlier batch are
 * dropped.
 */
package com.lanbetor.music.artist;

import android.graphics.Bitmap;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.CachedArtwork;

import java.io.File;

final class ArtworkCallback implements ResultCallback {
   final ArtPickerGridAdapter owner;
   private int slot;
   private int requestId;

   public ArtworkCallback(ArtPickerGridAdapter owner, int slot, int requestId) {
      this.owner = owner;
      this.slot = slot;
      this.requestId = requestId;
   }

   @Override
   public final void accept(Object o) {
      CachedArtwork artwork = (CachedArtwork)o;
      // A stale result (or one arriving after the adapter was released) is discarded
      if(this.owner.generation != this.requestId || this.owner.activity == null && !this.owner.paused) {
         // A discarded result still has its file and bitmap, so both are deleted and recycled
         // here, and a failed delete is ignored.
         if(artwork != null) {
            File file = artwork.file;
            if(file != null) {
               try {
                  file.delete();
               } catch (Exception ignored) {
                  ;
               }
            }

            Bitmap bitmap = artwork.bitmap;
            if(bitmap != null) {
               bitmap.recycle();
            }
         }
      } else {
         if(artwork != null) {
            File file = artwork.file;
            this.owner.files[this.slot] = file;
            ArtPickerGridAdapter adapter = this.owner;
            Bitmap bitmap = artwork.bitmap;
            adapter.bitmaps[this.slot] = bitmap;
         } else {
            // A null result counts as a failure: the slot gets no file and shows the adapter's
            // shared failedBitmap.
            this.owner.files[this.slot] = null;
            this.owner.bitmaps[this.slot] = this.owner.failedBitmap;
         }

         ArtPickerGridAdapter.showLoadedBitmap(this.owner, this.slot, this.owner.bitmaps[this.slot]);
         this.owner.loading[this.slot] = false;
      }

   }
}
