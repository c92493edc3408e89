/*
 * Gesture callbacks for the playback view: a long press toggles play and pause, and a single tap
 * shows the quick actions when quickActionsEnabled is false and hides them otherwise, leaving the
 * tap unconsumed.
 */
package com.lanbetor.music;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {

   final MediaPlaybackActivity activity;

   LongPressGestureListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onLongPress(MotionEvent event) {
      activity.togglePlayPause();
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
