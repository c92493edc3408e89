/*
 * Handles art-update messages on the handler's thread. Each message carries an Intent with the
 * composer name under "artist" and an id under "artistid", which defaults to -1. Code 15527
 * deletes the composer's cached art, refreshes it and shows a toast saying the art was cleared.
 * 15528 refreshes and shows a success toast for one item, and 15529 only refreshes. Other codes
 * are ignored.
 */
package com.lanbetor.music.artist2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.artwork.ArtworkCache;

final class ArtistMessageHandler extends Handler {
   final ComposerFragment owner;

   ArtistMessageHandler(ComposerFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void handleMessage(Message msg) {
      switch(msg.what) {
      case 15527:
         Intent intent = (Intent)msg.obj;
         String artistName = intent.getStringExtra("artist");
         Long artistId = Long.valueOf(intent.getLongExtra("artistid", -1L));
         SherlockFragmentActivity activity = this.owner.activity;
         // The cached art is deleted before the refresh, so the row is redrawn without the old
         // image.
         ArtworkCache.clearAndDeleteArtistArt(null, artistName);
         artistId.longValue();
         ComposerFragment.refreshComposerArt(this.owner, artistName);
         ComposerFragment.showArtClearedToast(this.owner);
         return;
      // This is the same code that ArtistCheckCallback posts after a successful check.
      case 15528:
         intent = (Intent)msg.obj;
         artistName = intent.getStringExtra("artist");
         artistId = Long.valueOf(intent.getLongExtra("artistid", -1L));
         artistId.longValue();
         ComposerFragment.refreshComposerArt(this.owner, artistName);
         ComposerFragment.showArtSuccessToast(this.owner, 1);
         return;
      case 15529:
         intent = (Intent)msg.obj;
         artistName = intent.getStringExtra("artist");
         artistId = Long.valueOf(intent.getLongExtra("artistid", -1L));
         artistId.longValue();
         ComposerFragment.refreshComposerArt(this.owner, artistName);
         return;
      default:
      }
   }
}
