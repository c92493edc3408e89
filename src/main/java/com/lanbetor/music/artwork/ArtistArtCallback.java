/*
 * Receives an AlbumInfoResult from a search task and passes it to the picker's onArtFetched. A
 * null result is forwarded as well, but a null activity drops it.
 */
package com.lanbetor.music.artwork;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

final class ArtistArtCallback implements ResultCallback {
   private ArtPickerActivity activity;

   public ArtistArtCallback(ArtPickerActivity activity) {
      this.activity = activity;
   }

   public final void setActivity(ArtPickerActivity activity) {
      this.activity = activity;
   }

   public final void accept(Object value) {
      AlbumInfoResult result = (AlbumInfoResult)value;
      if(this.activity != null) {
         this.activity.onArtFetched(result);
      }

   }
}
