/*
 * Receives the Boolean outcome of an art save and forwards it to the picker's onArtSaved. When
 * activity is null, for example after setActivity(null), the result is dropped.
 */
package com.lanbetor.music.artwork;

import com.lanbetor.music.ResultCallback;

final class ArtSaveCallback implements ResultCallback {
   private ArtPickerActivity activity;

   public ArtSaveCallback(ArtPickerActivity activity) {
      this.activity = activity;
   }

   public final void setActivity(ArtPickerActivity activity) {
      this.activity = activity;
   }

   public final void accept(Object value) {
      Boolean saved = (Boolean)value;
      if(this.activity != null) {
         this.activity.onArtSaved(saved);
      }

   }
}
