/*
 * Runs the action for an item picked from the playback screen's track menu, including every item
 * ID OptionsMenuClickListener adds. Each action reads the activity's selected-track fields, so
 * those must already hold the current track, and either starts an activity with extras, shows a
 * dialog fragment under a fixed tag, or calls a MusicUtils helper.
 */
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

      // Unknown IDs fall to default and do nothing, yet true is still returned, so every item is
      // reported as handled.
      switch (item.getItemId()) {
         // Opens the browser's track list for the album; the album ID is sent as a string and the
         // browser's menu is turned off.
         case 25:
            Intent albumTracksIntent = new Intent();
            albumTracksIntent.setClass(activity, BrowsingActivity.class);
            albumTracksIntent.putExtra("browser", "tracklist");
            albumTracksIntent.putExtra("showmenu", false);
            albumTracksIntent.putExtra("album", String.valueOf(activity.selectedAlbumId));
            activity.startActivity(albumTracksIntent);
            break;
         // Same track list for the artist, with the artist name sent alongside the ID string.
         case 26:
            Intent artistTracksIntent = new Intent();
            artistTracksIntent.setClass(activity, BrowsingActivity.class);
            artistTracksIntent.putExtra("browser", "tracklist");
            artistTracksIntent.putExtra("showmenu", false);
            artistTracksIntent.putExtra("artist", String.valueOf(activity.selectedArtistId));
            artistTracksIntent.putExtra("artistname", activity.selectedArtistName);
            activity.startActivity(artistTracksIntent);
            break;
         // Opens the folder browser at the track's parent folder: /sdcard/Music/a.mp3 gives
         // /sdcard/Music, a path whose only slash is first gives an empty string, and no path or
         // no slash does nothing.
         case 51:
            if (activity.selectedPath != null) {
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
         // Shows the details dialog for the track's audio ID.
         case 55:
            SongDetailsDialog.newInstance(activity.themeHelper, activity.selectedAudioId).show(activity.getSupportFragmentManager(), "ViewSongDetailsFragment");
            break;
         // Starts the album info screen with album name, artist name, album ID and the fullscreen
         // flag in one Bundle.
         case 16:
            String albumName = activity.selectedAlbumName;
            String artistName = activity.selectedArtistName;
            Long albumId = activity.selectedAlbumId;

            Bundle albumInfo = new Bundle();
            albumInfo.putString("album", albumName);
            albumInfo.putString("artist", artistName);
            albumInfo.putLong("albumid", albumId);
            albumInfo.putBoolean("fullscreen", activity.fullscreen);

            Intent albumInfoIntent = new Intent();
            albumInfoIntent.setClass(activity, AlbumGetInfoActivity.class);
            albumInfoIntent.putExtras(albumInfo);
            activity.startActivity(albumInfoIntent);
            break;
         // Starts the artist info screen the same way, with the artist name and ID.
         case 20:
            String artist = activity.selectedArtistName;
            long artistId = activity.selectedArtistId;

            Bundle artistInfo = new Bundle();
            artistInfo.putString("artist", artist);
            artistInfo.putLong("artistid", artistId);
            artistInfo.putBoolean("fullscreen", activity.fullscreen);

            Intent artistInfoIntent = new Intent();
            artistInfoIntent.setClass(activity, ArtistGetInfoActivity.class);
            artistInfoIntent.putExtras(artistInfo);
            activity.startActivity(artistInfoIntent);
            break;
         // The artwork dialog is told whether the album already has art, checked when the item is
         // picked.
         case 40:
            AlbumArtDialog.newInstance(activity.themeHelper, AlbumArtHelper.hasAlbumArt(activity, Long.valueOf(activity.selectedAlbumId))).show(activity.getSupportFragmentManager(), "ManageArtworkFragment");
            break;
         // The tag editor starts for a result, and its result comes back with request code 36,
         // equal to this item ID.
         case 36:
            Intent edit = new Intent();
            edit.setClass(activity, EditActivity.class);
            edit.putExtra("trackid", activity.selectedAudioId);
            edit.putExtra("trackpath", activity.selectedPath);
            edit.putExtra("fullscreen", activity.fullscreen);
            activity.startActivityForResult(edit, 36);
            break;
         // Only the confirm dialog is shown here, with the track name filled into the
         // delete_song_desc text.
         case 10:
            String truncatedName = activity.selectedTrackName;
            String deleteHint = String.format(activity.getString(R.string.delete_song_desc), truncatedName);
            DeleteConfirmDialog.newInstance(activity.themeHelper, deleteHint).show(activity.getSupportFragmentManager(), "DeleteItemsFragment");
            break;
         // Opens the add-to-playlist dialog in its favorites form.
         case 1:
            AddToPlaylistDialog.newFavorites(activity.themeHelper).show(activity.getSupportFragmentManager(), "AddToPlaylistFragment");
            break;
         // Sets the track as ringtone by its audio ID.
         case 2:
            MusicUtils.setRingtone(activity, activity.selectedAudioId);
            break;
         // Searches using the track, album and artist names.
         case 37:
               MusicUtils.searchTrack(activity, activity.selectedTrackName, activity.selectedAlbumName, activity.selectedArtistName);
            break;
         // The share dialog gets the track's ID, path and album and artist details.
         case 28:
            ShareMusicDialog.newInstance(activity.themeHelper, activity.selectedAudioId, activity.selectedPath, activity.selectedAlbumId, activity.selectedAlbumName, activity.selectedArtistId, activity.selectedArtistName).show(activity.getSupportFragmentManager(), "ShareFragment");
            break;
         // Same lyrics call as MoreOptionsClickListener, but without reloading the track details
         // first.
         case 24:
            MusicUtils.showLyrics(activity, activity.themeHelper, activity.settings, activity.lyricsSource, activity.selectedPath, activity.selectedTrackName, activity.selectedArtistName, activity.selectedArtistId, activity.selectedAlbumName, activity.selectedAlbumId, activity.fullscreen, activity.keepScreenOn);
            break;
         default:
            break;
      }
      return true;
   }
}
