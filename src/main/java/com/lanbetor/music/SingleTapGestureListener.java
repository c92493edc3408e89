package com.lanbetor.music;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

   final MediaPlaybackActivity activity;

   SingleTapGestureListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onSingleTapUp(final MotionEvent event) {
      if (!activity.controlsVisible) {
         activity.showControls();
      } else {
         activity.hideControls();
      }
      return false;
   }
}
