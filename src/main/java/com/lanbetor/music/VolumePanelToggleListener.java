/*
 * Shows or hides the volume panel, with the volume button's selected state as the toggle and the
 * static volumeSelected flag mirroring it. Each branch sets fresh 200 ms accelerating slides
 * before the panel moves: showing slides it up from one parent height below, hiding slides it down
 * by one parent height. Showing first syncs the seek bar to the music volume.
 */
package com.lanbetor.music;

import android.media.AudioManager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class VolumePanelToggleListener implements View.OnClickListener {

   final MediaPlaybackActivity activity;

   VolumePanelToggleListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      final MediaPlaybackActivity activity = this.activity;

      if(activity.volumeButton.isSelected()) {
         activity.volumeButton.setSelected(false);

         Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
               Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
               Animation.RELATIVE_TO_PARENT, 0.0f);
         in.setDuration(200L);
         in.setInterpolator(new AccelerateInterpolator());
         activity.slidingPanel.setEnterAnimation(in);

         // Used by the hide below: the panel moves from its place down one parent height.
         Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
               Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
               Animation.RELATIVE_TO_PARENT, 1.0f);

         out.setDuration(200L);
         out.setInterpolator(new AccelerateInterpolator());
         activity.slidingPanel.setExitAnimation(out);
         activity.slidingPanel.hide();

         // Static, so the flag is shared by every instance of the activity.
         MediaPlaybackActivity.volumeSelected = false;
      } else {
         activity.volumeButton.setSelected(true);
         // Volume maps to a 0 to 10000 scale, multiplying first to keep precision: volume 6 of
         // maxVolume 15 gives 6*10000/15 = 4000.
         activity.volumeSeekBar.setProgress((activity.audioManager
               .getStreamVolume(AudioManager.STREAM_MUSIC) * 10000)
               / activity.maxVolume);

         Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
               Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
               Animation.RELATIVE_TO_PARENT, 0.0f);
         in.setDuration(200L);
         in.setInterpolator(new AccelerateInterpolator());
         activity.slidingPanel.setEnterAnimation(in);

         Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
               Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
               Animation.RELATIVE_TO_PARENT, -1.0f);

         out.setDuration(200L);
         out.setInterpolator(new AccelerateInterpolator());
         activity.slidingPanel.setExitAnimation(out);
         activity.slidingPanel.show();

         MediaPlaybackActivity.volumeSelected = true;
      }
   }
}
