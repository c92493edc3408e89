package com.lanbetor.music;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class PlaybackServiceConnection implements ServiceConnection {

   final MediaPlaybackActivity activity;

   PlaybackServiceConnection(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName classname, IBinder obj) {
      final MediaPlaybackActivity activity = this.activity;
      activity.playbackService = MediaPlaybackServiceStub.asInterface(obj);
      MediaPlaybackActivity.handleIntent(activity);

      // The same effects checks as the browser's connection.
      activity.equalizerScreen = MusicUtils.isEqualizerAvailable();
      activity.srsEffects = MusicUtils.isAudioEffectsAvailable();

      // Assume something is playing when the service says it is, but also if
      // the audio ID is valid but the service is paused.
      try {
         long trackId = activity.playbackService.getTrackId();
         // A valid track id, active playback or a file path each count as something to show.
         if (trackId >= 0 || activity.playbackService.isPlaying()
               || activity.playbackService.getFilePath() != null) {
            // something is playing now, we're done
            if (trackId < 0) {
               activity.ratingBar.setRating(0);
            }

            activity.updateRepeatButton();
            activity.updateShuffleButton();
            activity.updatePlayButton();

            return;
         }
      } catch (final RemoteException ignored) {
      }

      // Service is dead or not playing anything. Unless we got here from an
      // intent with data, go back to the browser
      if (activity.getIntent().getData() == null) {
         final Intent goHome = new Intent("android.intent.action.MAIN");
         goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         goHome.setClass(activity, MusicBrowserActivity.class);
         activity.startActivity(goHome);
      }
      // The activity finishes in every non-playing case, even when it was launched with data.
      activity.finish();
   }

   @Override
   public final void onServiceDisconnected(final ComponentName classname) {
      // Later callers must check for null once the service has dropped.
      activity.playbackService = null;
   }
}
