/*
 * Cross-fades between the playlist content and the art view using shortAnimTime, with the
 * activity's playlistShown flag choosing the direction and the playlist button's selected state
 * following it.
 */
package com.lanbetor.music;

import android.view.View;

import com.nineoldandroids.animation.Animator.AnimatorListener;

final class InfoToggleClickListener implements View.OnClickListener {

   final MediaPlaybackActivity activity;

   InfoToggleClickListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      final MediaPlaybackActivity activity = this.activity;
      final View target = (activity.viewPager != null) ? activity.viewPager : activity.albumArtView;

      if(activity.playlistShown) {
         com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.playlistContent).alpha(1.0f).setDuration(activity.shortAnimTime).setListener((AnimatorListener) null);
         // playlistShown stays true until HideAnimationListener clears it.
         com.nineoldandroids.view.ViewPropertyAnimator.animate(target).alpha(0.0f).setDuration(activity.shortAnimTime).setListener(new HideAnimationListener(this, target));
         activity.playlistButton.setSelected(true);
      } else {
         com.nineoldandroids.view.ViewPropertyAnimator.animate(activity.playlistContent).alpha(0.0f).setDuration(activity.shortAnimTime).setListener((AnimatorListener) null);
         // Made visible first, since a finished hide left it GONE.
         target.setVisibility(View.VISIBLE);
         // The listener is cleared because the animator keeps the one set by a previous hide,
         // which would set this view GONE again when the fade-in ends.
         com.nineoldandroids.view.ViewPropertyAnimator.animate(target).alpha(1.0f).setDuration(activity.shortAnimTime).setListener((AnimatorListener) null);
         activity.playlistShown = true;
         activity.playlistButton.setSelected(false);
      }
   }
}
