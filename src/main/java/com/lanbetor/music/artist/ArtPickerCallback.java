/*
 * Passes an AlbumInfoResult received through ResultCallback to
 * ArtistArtPickerActivity.onDownloadFinished. setActivity lets the target be replaced or cleared,
 * and a null target makes accept do nothing.
 */
package com.lanbetor.music.artist;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

final class ArtPickerCallback implements ResultCallback {
   private ArtistArtPickerActivity activity;

   public ArtPickerCallback(ArtistArtPickerActivity activity) {
      this.activity = activity;
   }

   public final void setActivity(ArtistArtPickerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void accept(Object o) {
      // The cast throws ClassCastException if the value is neither an AlbumInfoResult nor null.
      AlbumInfoResult result = (AlbumInfoResult)o;
      if(this.activity != null) {
         ArtistArtPickerActivity.onDownloadFinished(this.activity, result);
      }

   }
}
