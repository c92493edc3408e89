/*
 * Finishes the given activity when the artist-not-found dialog is cancelled, for example with the
 * back button, so cancelling the dialog also closes the screen behind it.
 */
package com.lanbetor.music.artist;

import android.app.Activity;
import android.content.DialogInterface;

final class ArtistNotFoundCancelListener implements DialogInterface.OnCancelListener {
   final ArtistNotFoundDialog dialog;
   final Activity activity;

   ArtistNotFoundCancelListener(ArtistNotFoundDialog dialog, Activity activity) {
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialogInterface) {
      this.activity.finish();
   }
}
