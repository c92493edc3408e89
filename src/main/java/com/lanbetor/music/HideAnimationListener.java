package com.lanbetor.music;

import android.view.View;

import com.d.a.a;
import com.d.a.b;

final class HideAnimationListener implements b {

   final InfoToggleClickListener owner;
   final View target;

   HideAnimationListener(InfoToggleClickListener owner, View target) {
      this.owner = owner;
      this.target = target;
   }

   @Override
   public final void a(a animator) {
      // Sets the target GONE and clears infoShown; the click listener leaves infoShown true until
      // this runs.
      target.setVisibility(View.GONE);
      owner.activity.infoShown = false;
   }

   @Override
   public final void b(a animator) {
   }

   @Override
   public final void c(a animator) {
   }

   @Override
   public final void d(a animator) {
   }
}
