/*
 * Click handler that reloads the current track's details into the activity and, only if that
 * succeeds, opens the lyrics view with them plus the theme, settings, lyrics source and screen
 * flags; a failed load does nothing.
 */
package com.lanbetor.music;

import android.view.View;

final class MoreOptionsClickListener implements android.view.View.OnClickListener {

   final MediaPlaybackActivity activity;

   MoreOptionsClickListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      if(activity.loadCurrentTrackInfo()) {
           MusicUtils.showLyrics(activity,
              activity.themeHelper, activity.settings, activity.lyricsSource,
              activity.selectedPath, activity.selectedTrackName, activity.selectedArtistName, activity.selectedArtistId, activity.selectedAlbumName, activity.selectedAlbumId,
              activity.fullscreen, activity.keepScreenOn);
      }
   }
}
