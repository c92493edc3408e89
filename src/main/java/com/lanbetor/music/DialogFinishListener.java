/*
 * Dialog button callback that finishes the activity of the given PlaybackHandler, whichever button
 * was pressed.
 */
package com.lanbetor.music;

import android.content.DialogInterface;

final class DialogFinishListener implements android.content.DialogInterface.OnClickListener {

   final PlaybackHandler owner;

   DialogFinishListener(PlaybackHandler owner) {
       this.owner = owner;
   }

   @Override
    public final void onClick(DialogInterface dialog, int which) {
         owner.activity.finish();
   }
}
