/*
 * Gesture callbacks: a double tap toggles play and pause, and a confirmed single tap, reported
 * only once no double tap follows, shows or hides the quick actions by quickActionsEnabled.
 */
package com.lanbetor.music;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

   final MediaPlaybackActivity activity;

   TapGestureListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onDoubleTap(MotionEvent event) {
      activity.togglePlayPause();
      return false;
   }

   @Override
   public final boolean onSingleTapConfirmed(final MotionEvent event) {
      if (!activity.quickActionsEnabled) {
         MediaPlaybackActivity.showQuickActions(activity);
      } else {
         MediaPlaybackActivity.hideQuickActions(activity);
      }
      return false;
   }
}
