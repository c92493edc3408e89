/*
 * Finishes the given activity when a button of the artist-not-found dialog is pressed. The which
 * argument is ignored, so any button wired to this listener closes the activity.
 */
package com.lanbetor.music.artist;

import android.app.Activity;
import android.content.DialogInterface;

final class ArtistNotFoundClickListener implements DialogInterface.OnClickListener {
   final ArtistNotFoundDialog dialog;
   final Activity activity;

   ArtistNotFoundClickListener(ArtistNotFoundDialog dialog, Activity activity) {
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      this.activity.finish();
   }
}
