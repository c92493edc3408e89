package com.lanbetor.music;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.image.PendingArtwork;
import com.lanbetor.music.widgets.PanelListener;

final class SlideBackgroundListener implements PanelListener {

   final MediaPlaybackActivity activity;
   final Drawable fromDrawable;
   final Drawable toDrawable;

   SlideBackgroundListener(MediaPlaybackActivity activity, Drawable fromDrawable, Drawable toDrawable) {
      this.activity = activity;
      this.fromDrawable = fromDrawable;
      this.toDrawable = toDrawable;
   }

   @Override
   public final void onSlideStart() {
      if (activity.pendingArtwork != null) {
         activity.setArtCacheIfRunning(activity.pendingArtwork);
      }
   }

   @Override
   public final void onSlide(float offset) {
      // Cross-fade: at offset 0.4, fromDrawable gets alpha 102 and toDrawable gets 153.
      fromDrawable.setAlpha((int) (offset * 255));
      toDrawable.setAlpha((int) ((1.0f - offset) * 255));
   }

   @Override
   public final void onSlideEnd() {
      if (activity.pendingArtwork != null) {
         PendingArtwork pending = activity.pendingArtwork;
         // Cleared before applying, so the pending art is applied only once.
         activity.pendingArtwork = null;
         activity.setArtIfRunning(pending);
      } else if (activity.fallbackVisible) {
         activity.getAndSetArt();
         activity.setArtFitAgain();
      }
   }
}
