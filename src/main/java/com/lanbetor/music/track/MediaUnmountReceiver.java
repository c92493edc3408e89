/*
 * On a storage broadcast, restarts the track list loader (id 0). Only for the media-unmounted
 * action does it also empty both artwork caches.
 */
package com.lanbetor.music.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.artwork.ArtworkCache;
import com.lanbetor.music.artwork.ArtworkHelper2;

final class MediaUnmountReceiver extends BroadcastReceiver {
      final TrackListFragment fragment;

      MediaUnmountReceiver(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void onReceive(Context context, Intent intent) {
         this.fragment.getLoaderManager().restartLoader(0, null, this.fragment.loaderCallbacks);
         if(intent.getAction().equals("android.intent.action.MEDIA_UNMOUNTED")) {
            ArtworkCache.clearAllCaches();
            ArtworkHelper2.clearCaches();
         }

      }
   }
