package com.lanbetor.music;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

   final MediaPlaybackActivity activity;

   PlayPauseClickListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // This click only hides the controls.
      activity.hideControls();
   }
}
