/*
 * Runs artist artwork updates for ArtistListFragment2 on the handler's thread, chosen by message
 * code, with the triggering Intent in obj carrying the artist and artistid extras. Code 15527
 * deletes cached art before updating and shows a cleared toast. Code 15528 updates and shows a
 * success toast, and 15529, which ArtistChangeReceiver sends, only updates. Other codes are
 * ignored.
 */
package com.lanbetor.music.artist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.artwork.ArtworkCache;

final class ArtistMessageHandler extends Handler {
   final ArtistListFragment2 owner;

   ArtistMessageHandler(ArtistListFragment2 owner) {
      this.owner = owner;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(message.what) {
      // Cached art for the artist is cleared before the artist is applied, so the row does not
      // show the old artwork.
      case 15527: {
         Intent intent = (Intent)message.obj;
         String artist = intent.getStringExtra("artist");
         // A missing artistid extra becomes -1, and that value is passed on unchanged to the cache
         // and the update.
         Long artistId = Long.valueOf(intent.getLongExtra("artistid", -1L));
         SherlockFragmentActivity activity = this.owner.activity;
         ArtworkCache.clearAndDeleteArtistArt(artistId, artist);
         ArtistListFragment2.updateArtistArt(this.owner, artist, artistId);
         ArtistListFragment2.showArtClearedToast(this.owner);
         break;
      }
      case 15528: {
         Intent intent = (Intent)message.obj;
         String artist = intent.getStringExtra("artist");
         Long artistId = Long.valueOf(intent.getLongExtra("artistid", -1L));
         ArtistListFragment2.updateArtistArt(this.owner, artist, artistId);
         // Applies the artist and shows the success toast for one artist.
         ArtistListFragment2.showArtSuccessToast(this.owner, 1);
         break;
      }
      case 15529: {
         Intent intent = (Intent)message.obj;
         String artist = intent.getStringExtra("artist");
         Long artistId = Long.valueOf(intent.getLongExtra("artistid", -1L));
         ArtistListFragment2.updateArtistArt(this.owner, artist, artistId);
         break;
      }
      default:
         break;
      }

   }
}
