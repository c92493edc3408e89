/*
 * Forwards a Boolean busy flag received through ResultCallback to
 * ArtistArtPickerActivity.onPageLoaded, and does nothing while the activity reference is null, for
 * example after setActivity(null).
 */
package com.lanbetor.music.artist;

import com.lanbetor.music.ResultCallback;

final class ArtPickerBusyCallback implements ResultCallback {
   private ArtistArtPickerActivity activity;

   public ArtPickerBusyCallback(ArtistArtPickerActivity activity) {
      this.activity = activity;
   }

   public final void setActivity(ArtistArtPickerActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void accept(Object o) {
      Boolean busy = (Boolean)o;
      if(this.activity != null) {
         ArtistArtPickerActivity.onPageLoaded(this.activity, busy);
      }

   }
}
