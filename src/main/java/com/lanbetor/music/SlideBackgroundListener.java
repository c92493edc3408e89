package com.lanbetor.music;

import android.graphics.drawable.Drawable;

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
   public final void onPanelExpanded() {
      // The open queue marks the playlist button, as the inline queue does.
      activity.playlistButton.setSelected(true);
   }

   @Override
   public final void onPanelSlide(float offset) {
      // Cross-fade: at offset 0.4, fromDrawable gets alpha 102 and toDrawable gets 153.
      fromDrawable.setAlpha((int) (offset * 255));
      toDrawable.setAlpha((int) ((1.0f - offset) * 255));
   }

   @Override
   public final void onPanelCollapsed() {
      activity.playlistButton.setSelected(false);
      // The help menu item closed the panel first; the tour starts now that it is closed.
      if (activity.dismissingPanel) {
         MediaPlaybackActivity.resetDismissingPanel(activity);
         MediaPlaybackActivity.showHelpSoon(activity);
      }
   }
}
