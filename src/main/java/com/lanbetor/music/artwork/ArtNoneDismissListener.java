/*
 * Positive-button handler for the no-artwork alert. Any click finishes the activity passed in,
 * rather than only dismissing the dialog.
 */
package com.lanbetor.music.artwork;

import android.app.Activity;
import android.content.DialogInterface;

final class ArtNoneDismissListener implements DialogInterface.OnClickListener {
   final ArtNoneDialogFragment fragment;
   final Activity activity;

   ArtNoneDismissListener(ArtNoneDialogFragment fragment, Activity activity) {
      this.fragment = fragment;
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
