/*
 * Forwards a Boolean completion flag received through ResultCallback to
 * ArtistArtPickerActivity.onSaveFinished, and skips the call while the activity reference is null,
 * for example after setActivity(null).
 */
package com.lanbetor.music.artist;

import com.lanbetor.music.ResultCallback;

final class ArtPickerDoneCallback implements ResultCallback {
   private ArtistArtPickerActivity activity;

   public ArtPickerDoneCallback(ArtistArtPickerActivity activity) {
      this.activity = activity;
   }

   public final void setActivity(ArtistArtPickerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void accept(Object o) {
      Boolean done = (Boolean)o;
      if(this.activity != null) {
         ArtistArtPickerActivity.onSaveFinished(this.activity, done);
      }

   }
}
