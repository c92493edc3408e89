/*
 * Message handler for the playback screen keyed on msg.what: it drives progress updates, refreshes
 * artwork, shows the service start error, and applies loaded art, ratings and art clears. Each
 * code fixes the type of msg.obj, and code 5 posts code 3 back to itself.
 */
package com.lanbetor.music;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.artwork.ArtResult;
import com.lanbetor.music.artwork.ArtworkCache;

final class PlaybackHandler extends Handler {

   final MediaPlaybackActivity activity;

   PlaybackHandler(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void handleMessage(final Message msg) {
      switch (msg.what) {
         case 1:
            // The result of refreshProgress is passed on to schedule the next update.
            long next = activity.refreshProgress();
            MediaPlaybackActivity.callScheduleProgressUpdate(activity, next);
            break;

         case 3:
            // Skipped with no bound service; a failed artwork refresh is ignored.
            if(activity.playbackService != null)
               try {
                  activity.playbackService.updateArtwork();
               } catch (Exception ignored) {
               }
            break;

         // A non-cancellable error dialog whose only button finishes the activity.
         case 2:
            new AlertDialog.Builder(activity).setTitle(R.string.service_start_error_title)
                  .setMessage(R.string.service_start_error_msg)
                  .setPositiveButton(R.string.service_start_error_button, new DialogFinishListener(this))
                  .setCancelable(false).show();
            break;

         case 521452:
            ArtResult res = (ArtResult) msg.obj;
            MediaPlaybackActivity.callShowAlbumArt(activity, res);
            break;

         case 4:
            if(activity.ratingBar != null) {
               Integer rated = (Integer) msg.obj;
               activity.ratingBar.setRating(rated.intValue());
            }
            break;
             
         case 5:
            Bundle b = (Bundle) msg.obj;
            // A missing albumid reads as -1; the string under file is what gets passed as artist.
            Long albumid = b.getLong("albumid", -1L);
            String artist = b.getString("file");

            ArtworkCache.clearAndHasCachedArt(activity.getApplication(), albumid, artist);

            MediaPlaybackActivity.callLoadAlbumArt(activity, albumid, artist);
            // Drops any pending refresh and queues one 500 ms later, so repeated clears lead to
            // one refresh.
            removeMessages(3);
            sendMessageDelayed(obtainMessage(3), 500L);

            // update album art
            MediaPlaybackActivity.showArtCleared(activity);
            break;
      }
   }
}
