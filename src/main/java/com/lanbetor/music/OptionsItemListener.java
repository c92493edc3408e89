package com.lanbetor.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.lanbetor.music.album.AlbumGetInfoActivity;
import com.lanbetor.music.artist.ArtistGetInfoActivity;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.dialogs.AddToPlaylistDialog;
import com.lanbetor.music.dialogs.AlbumArtDialog;
import com.lanbetor.music.dialogs.DeleteConfirmDialog;
import com.lanbetor.music.dialogs.ShareMusicDialog;
import com.lanbetor.music.dialogs.SongDetailsDialog;
import com.lanbetor.music.menu.MenuCallback;
import com.lanbetor.music.tageditor.EditActivity;

final class OptionsItemListener implements MenuCallback {

   final MediaPlaybackActivity activity;

   OptionsItemListener(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final boolean onMenuItemSelected(MenuItem item) {
      final MediaPlaybackActivity activity = this.activity;

      // OptionsMenuClickListener adds ids 25, 26, 51, 55, 16, 40, 36, 37, 2 and 10.
      switch (item.getItemId()) {
         case 25:
            Intent Aintent = new Intent();
            Aintent.setClass(activity, BrowsingActivity.class);
            Aintent.putExtra("browser", "tracklist");
            Aintent.putExtra("showmenu", false);
            // The album id is sent as a string extra, so -1 would arrive as "-1".
            Aintent.putExtra("album", String.valueOf(activity.selectedAlbumId));
            activity.startActivity(Aintent);
            break;
         case 26:
            Intent Iintent = new Intent();
            Iintent.setClass(activity, BrowsingActivity.class);
            Iintent.putExtra("browser", "tracklist");
            Iintent.putExtra("showmenu", false);
            Iintent.putExtra("artist", String.valueOf(activity.selectedArtistId));
            Iintent.putExtra("artistname", activity.selectedArtistName);
            activity.startActivity(Iintent);
            break;
         case 51:
            if (activity.selectedPath != null) {
               // The folder is the path up to the last slash: /music/a/b.mp3 gives /music/a. A
               // path with no slash opens nothing.
               int lastSlash = activity.selectedPath.lastIndexOf("/");
               if (lastSlash != -1) {
                  Intent intent = new Intent();
                  intent.setClass(activity, BrowsingActivity.class);
                  intent.putExtra("browser", "folder");
                  intent.putExtra("showmenu", false);
                  intent.putExtra("selectedfolder", activity.selectedPath.substring(0, lastSlash));
                  activity.startActivity(intent);
               }
            }
            break;
         case 55:
            SongDetailsDialog.newInstance(activity.themeHelper, activity.selectedAudioId).show(activity.getSupportFragmentManager(), "ViewSongDetailsFragment");
            break;
         case 16:
            String albumname = activity.selectedAlbumName;
            String artistname = activity.selectedArtistName;
            Long albumidd = activity.selectedAlbumId;

            Bundle albinfobundle = new Bundle();
            albinfobundle.putString("album", albumname);
            albinfobundle.putString("artist", artistname);
            albinfobundle.putLong("albumid", albumidd);
            // Carries the player's fullscreen setting to the album info screen.
            albinfobundle.putBoolean("fullscreen", activity.fullscreen);

            Intent albumintent = new Intent();
            albumintent.setClass(activity, AlbumGetInfoActivity.class);
            albumintent.putExtras(albinfobundle);
            activity.startActivity(albumintent);
            break;
         case 20:
            String aname = activity.selectedArtistName;
            long artid = activity.selectedArtistId;

            Bundle artistinfobundle = new Bundle();
            artistinfobundle.putString("artist", aname);
            artistinfobundle.putLong("artistid", artid);
            artistinfobundle.putBoolean("fullscreen", activity.fullscreen);

            Intent artintent = new Intent();
            artintent.setClass(activity, ArtistGetInfoActivity.class);
            artintent.putExtras(artistinfobundle);
            activity.startActivity(artintent);
            break;
         case 40:
            AlbumArtDialog.newInstance(activity.themeHelper, AlbumArtHelper.hasAlbumArt(activity, Long.valueOf(activity.selectedAlbumId))).show(activity.getSupportFragmentManager(), "ManageArtworkFragment");
            break;
         case 36:
            Intent edit = new Intent();
            edit.setClass(activity, EditActivity.class);
            edit.putExtra("trackid", activity.selectedAudioId);
            edit.putExtra("trackpath", activity.selectedPath);
            edit.putExtra("fullscreen", activity.fullscreen);
            // Request code 36 identifies the tag editor's result when it returns to this activity.
            activity.startActivityForResult(edit, 36);
            break;
         case 10:
            String truncatedName = activity.selectedTrackName;
            // The title is inserted through the resource's format string; a null title is
            // formatted as "null".
            String deleteHint = String.format(activity.getString(R.string.delete_song_desc), truncatedName);
            DeleteConfirmDialog.newInstance(activity.themeHelper, deleteHint).show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
            break;
         case 1:
            AddToPlaylistDialog.newFavorites(activity.themeHelper).show(activity.getSupportFragmentManager(), "AddToPlaylistFragment");
            break;
         case 2:
            MusicUtils.setRingtone(activity, activity.selectedAudioId);
            break;
         case 37:
               MusicUtils.searchTrack(activity, activity.selectedTrackName, activity.selectedAlbumName, activity.selectedArtistName);
            break;
         case 28:
            ShareMusicDialog.newInstance(activity.themeHelper, activity.selectedAudioId, activity.selectedPath, activity.selectedAlbumId, activity.selectedAlbumName, activity.selectedArtistId, activity.selectedArtistName).show(activity.getSupportFragmentManager(), "ShareFragment");
            break;
         case 24:
            MusicUtils.showLyrics(activity, activity.themeHelper, activity.settings, activity.lyricsSource, activity.selectedPath, activity.selectedTrackName, activity.selectedArtistName, activity.selectedArtistId, activity.selectedAlbumName, activity.selectedAlbumId, activity.fullscreen, activity.keepScreenOn);
            break;
         default:
            break;
      }
      // Every id, including an unknown one, is reported as handled.
      return true;
   }
}
