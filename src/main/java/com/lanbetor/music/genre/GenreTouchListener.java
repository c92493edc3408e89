/*
 * Keeps the overlay's ripple following the finger on API 21 and above, without consuming the
 * touch.
 */
package com.lanbetor.music.genre;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class GenreTouchListener implements View.OnTouchListener {
   final GenreAdapter adapter;

   GenreTouchListener(GenreAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   @TargetApi(21)
   public final boolean onTouch(View view, MotionEvent event) {
      // Moves the ripple origin to the touch point
      Drawable background = view.getBackground();
      float x = event.getX();
      float y = event.getY();
      // Assumes the overlay has a background drawable.
      background.setHotspot(x, y);
      // Returning false lets the click and long-click handling still receive the event.
      return false;
   }
}
