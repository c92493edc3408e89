/*
 * Sets the music stream volume from the seek bar at most once per 250 ms while the user moves it,
 * and again from the final position on release so a throttled last step is not lost.
 */
package com.lanbetor.music;

import android.media.AudioManager;
import android.os.SystemClock;
import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

   /**
    * Time of the last applied change; reset at drag start so the first move applies at once.
    */
   private long lastChangeTime;
   final MediaPlaybackActivity activity;

   VolumeSeekListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
      lastChangeTime = 0L;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
      final MediaPlaybackActivity activity = this.activity;

      if(fromuser) {
         long now = SystemClock.elapsedRealtime();
         if((now - lastChangeTime) > 250L) {
            // Example: progress 4000 with maxVolume 15 sets 4000*15/10000 = 6, rounding down; flag
            // 0 shows no volume UI.
            activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (progress * activity.maxVolume) / 10000, 0);
            lastChangeTime = now;
         }
      }
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
      final MediaPlaybackActivity activity = this.activity;
      activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (activity.volumeSeekBar.getProgress() * activity.maxVolume) / 10000, 0);
   }
}
