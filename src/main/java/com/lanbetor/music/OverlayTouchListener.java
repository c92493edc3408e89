/*
 * Press feedback for the control buttons: a press places one image of the shared background
 * animation in the controls layout, centred on the view at frame 0; release applies shuffle or
 * repeat for those buttons and posts the animation start. Returning false lets the view handle the
 * touch too.
 */
package com.lanbetor.music;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class OverlayTouchListener implements android.view.View.OnTouchListener {

   final MediaPlaybackActivity activity;

   OverlayTouchListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onTouch(View v, MotionEvent event) {
      final MediaPlaybackActivity activity = this.activity;

      if(event.getAction() != MotionEvent.ACTION_DOWN) {
         if(event.getAction() == MotionEvent.ACTION_UP) {
            if (v == activity.shuffleButton) {
               activity.cycleShuffle();
               activity.updateShuffleButton();
            } else if (v == activity.repeatButton) {
               MediaPlaybackActivity.cycleRepeat(activity);
            }

            if (activity.controlsLayout != null) {
               ImageView p = (ImageView) activity.controlsLayout.getChildAt(0);
               if (p != null) {
                  // Skipped when the layout has no child, such as when no press image was added.
                  p.post(new OverlayStartRunnable(this));
               }
            }
         }
      } else if (activity.controlsLayout != null) {
         activity.controlsLayout.removeAllViews();
         ImageView p = new ImageView(activity);
         p.setScaleType(ImageView.ScaleType.CENTER);
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
               activity.controlBgAnimation.getIntrinsicWidth(), activity.controlBgAnimation.getIntrinsicHeight());
         // Centring: a view spanning 100 to 160 with a 40-wide drawable gets a left margin of
         // (100+160-40)/2 = 110.
         lp.setMargins((v.getLeft() + v.getRight() - activity.controlBgAnimation
               .getIntrinsicWidth()) / 2, (v.getTop() + v.getBottom() - activity.controlBgAnimation
               .getIntrinsicHeight()) / 2, 0, 0);
         p.setLayoutParams(lp);
         activity.controlsLayout.addView(p);

         p.setImageDrawable(activity.controlBgAnimation);
         // Stopped and rewound so the press shows frame 0 until release starts it.
         activity.controlBgAnimation.stop();
         activity.controlBgAnimation.selectDrawable(0);
      }

      return false;
   }
}
