/*
 * Click handler that toggles play and pause through the activity, whichever view was clicked.
 */
package com.lanbetor.music;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

   final MediaPlaybackActivity activity;

   PlayPauseClickListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      activity.togglePlayPause();
   }
}
