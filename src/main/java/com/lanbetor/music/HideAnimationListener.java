/*
 * Animator listener for the fade-out started by InfoToggleClickListener; it acts only when the
 * fade ends, hiding the faded view and clearing the activity's playlistShown flag.
 */
package com.lanbetor.music;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

final class HideAnimationListener implements AnimatorListener {

   final InfoToggleClickListener owner;
   final View target;

   HideAnimationListener(InfoToggleClickListener owner, View target) {
      this.owner = owner;
      this.target = target;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      // Sets the target GONE and clears playlistShown; the click listener leaves playlistShown true until
      // this runs.
      target.setVisibility(View.GONE);
      owner.activity.playlistShown = false;
   }

   /**
    * Start, cancel and repeat are left empty; the view is hidden and the flag cleared only on end.
    */
   @Override
   public final void onAnimationStart(Animator animator) {
   }

   @Override
   public final void onAnimationCancel(Animator animator) {
   }

   @Override
   public final void onAnimationRepeat(Animator animator) {
   }
}
