/*
 * Restarts the track list loader (id 0) for each broadcast it receives.
 */
package com.lanbetor.music.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReloadReceiver extends BroadcastReceiver {
      final TrackListFragment fragment;

      ReloadReceiver(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void onReceive(Context context, Intent intent) {
         // A sticky broadcast replayed at registration is ignored, so registering does not by
         // itself cause a reload.
         if(!this.isInitialStickyBroadcast()) {
            this.fragment.getLoaderManager().restartLoader(0, null, this.fragment.loaderCallbacks);
         }

      }
   }
