/*
 * Gesture callback that toggles the quick actions on each single tap, showing them when
 * quickActionsEnabled is false and hiding them otherwise; returning false leaves the tap
 * unconsumed.
 */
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
      if (!activity.quickActionsEnabled) {
         MediaPlaybackActivity.showQuickActions(activity);
      } else {
         MediaPlaybackActivity.hideQuickActions(activity);
      }
      return false;
   }
}
