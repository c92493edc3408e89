/*
 * On API 21 and higher, moves the hotspot of the touched view's background drawable to the touch
 * point. It returns false so the touch still reaches other handlers.
 */
package com.lanbetor.music.artist2;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class HotspotTouchListener implements View.OnTouchListener {
   final ArtistCursorAdapter owner;

   HotspotTouchListener(ArtistCursorAdapter owner) {
      this.owner = owner;
   }

   @Override
   @TargetApi(21)
   public final boolean onTouch(View view, MotionEvent event) {
      view.getBackground().setHotspot(event.getX(), event.getY());
      return false;
   }
}
