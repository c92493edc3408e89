/*
 * Touch listener that feeds every touch event to the activity's gesture detector and returns
 * false, so the touched view still handles the event itself.
 */
package com.lanbetor.music;

import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {

   final MediaPlaybackActivity activity;

   GestureTouchListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      activity.gestureDetector.onTouchEvent(event);
      return false;
   }
}
