/*
 * When the fragment's named playlist loads with at least one entry, shows a clear-playlist dialog
 * that targets the fragment, so the result returns to it; an empty playlist shows nothing.
 */
package com.lanbetor.music.track;

import com.lanbetor.music.dialogs.ClearPlaylistDialog;
import com.lanbetor.music.playlist.Playlist;

final class RestorePlaylistRunnable implements Runnable {
      final TrackListFragment fragment;

      RestorePlaylistRunnable(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void run() {
         if(Playlist.loadNamed(this.fragment.playlistName).size() > 0) {
            ClearPlaylistDialog dialog = ClearPlaylistDialog.newClearInstance(this.fragment.themeProvider, this.fragment.playlistId, this.fragment.playlistName);
            dialog.setTargetFragment(this.fragment, 0);
            dialog.show(this.fragment.activity.getSupportFragmentManager(), "RestorePlaylistFragment");
         }

      }
   }
