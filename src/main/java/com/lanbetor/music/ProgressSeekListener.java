/*
 * Turns seek bar moves into service seeks, throttled to one per 250 ms during a drag and repeated
 * on release, reading progress as thousandths of the duration. Activity fields hold the state:
 * seekDragging marks a drag, lastSeekTime and lastProgress the last seek, seekPosition the target
 * in ms or -1.
 */
package com.lanbetor.music;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

   final MediaPlaybackActivity activity;

   ProgressSeekListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
      // Reset so the first move of a drag seeks at once.
      activity.lastSeekTime = 0L;
      activity.seekDragging = true;
      activity.lastProgress = -1L;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      final MediaPlaybackActivity activity = this.activity;

      if(fromUser && (activity.playbackService != null)) {
         // protect from too frequent updates
         long now = SystemClock.elapsedRealtime();

         // Changes from the user outside a drag, such as keys, seek every time.
         if(((now - activity.lastSeekTime) > 250L) || !activity.seekDragging) {
            activity.lastSeekTime = now;
            seekTo(progress);

            if(!activity.seekDragging) {
               activity.refreshProgress();
               activity.seekPosition = -1L;
            }
         }
      }
   }

    private void seekTo(int progress)
    {
        final MediaPlaybackActivity activity = this.activity;

        // Skips a value already sent, so the release does not repeat the last drag seek.
        if((progress != activity.lastProgress)) {
            // Example: 240000 ms at progress 250 gives 60000 ms; the long cast keeps the product
            // from overflowing int.
            activity.seekPosition = (activity.durationMs * ((long) progress)) / 1000L;

            try {
                activity.playbackService.seek(activity.seekPosition);
            } catch (final RemoteException ignored) {
            }

            // Display the (approx) seek position immediately to give the user better feedback.
            CharSequence t = MusicUtils.makeTimeString(activity, activity.seekPosition / 1000L);
            activity.currentTimeView.setText(t);

            activity.lastProgress = progress;
        }
    }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
      final MediaPlaybackActivity activity = this.activity;
      if(activity.playbackService != null) {
         seekTo(bar.getProgress());
      }
      activity.seekPosition = -1L;
      activity.seekDragging = false;
   }
}
