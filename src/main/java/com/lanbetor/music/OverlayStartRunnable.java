/*
 * Starts the shared control background animation; OverlayTouchListener posts it to run after the
 * release event.
 */
package com.lanbetor.music;

final class OverlayStartRunnable implements Runnable {

   final OverlayTouchListener owner;

   OverlayStartRunnable(OverlayTouchListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      owner.activity.controlBgAnimation.start();
   }
}
