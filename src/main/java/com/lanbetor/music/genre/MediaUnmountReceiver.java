/*
 * Reloads the genre list for every broadcast it receives by restarting loader 0 with the
 * fragment's callbacks. On an unmount it also empties both artwork caches, so no art loaded from
 * the removed storage stays in memory.
 */
package com.lanbetor.music.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {
   final GenreFragment2 fragment;

   MediaUnmountReceiver(GenreFragment2 genrefragment) {
      super();
      this.fragment = genrefragment;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      // The restart also runs for any action other than an unmount.
      this.fragment.getLoaderManager().restartLoader(0, (Bundle)null, this.fragment.loaderCallbacks);
      if(intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
         ArtworkCache.clearAllCaches();
         ArtworkHelper2.clearCaches();
      }

   }
}
