package com.lanbetor.music;

import android.view.View;

import com.d.a.b;

final class InfoToggleClickListener implements View.OnClickListener {

   final MediaPlaybackActivity activity;

   InfoToggleClickListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      final MediaPlaybackActivity activity = this.activity;
      // Animates the pager when present, otherwise the album art view.
      final View target = (activity.viewPager != null) ? activity.viewPager : activity.albumArtView;

      if(activity.infoShown) {
         com.d.c.b.a(activity.infoPanel).b(1.0f).a(activity.animDuration).a((b) null);
         // infoShown stays true until HideAnimationListener clears it.
         com.d.c.b.a(target).b(0.0f).a(activity.animDuration).a(new HideAnimationListener(this, target));
         activity.playlistButton.setSelected(true);
      } else {
         com.d.c.b.a(activity.infoPanel).b(0.0f).a(activity.animDuration).a((b) null);
         // The target must be made visible before fading in, because hiding left it GONE.
         target.setVisibility(View.VISIBLE);
         com.d.c.b.a(target).b(1.0f).a(activity.animDuration).a((b) null);
         activity.infoShown = true;
         activity.playlistButton.setSelected(false);
      }
   }
}
