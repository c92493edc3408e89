/*
 * Restarts the fragment's composer loader for every broadcast it receives. Only on MEDIA_UNMOUNTED
 * does it also clear the artwork caches in both ArtworkCache and ArtworkHelper2.
 */
package com.lanbetor.music.artist2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {
   final ComposerFragment owner;

   MediaUnmountReceiver(ComposerFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      this.owner.getLoaderManager().restartLoader(0, null, this.owner.loaderCallbacks);
      String action = intent.getAction();
      if(action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
         ArtworkCache.clearAllCaches();
         ArtworkHelper2.clearCaches();
      }

   }
}
