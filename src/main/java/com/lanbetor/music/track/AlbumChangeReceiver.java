/*
 * Reacts to an album-art change broadcast. It reloads the list when the header shows that album,
 * and it forwards the album id to the host activity when the host is a PlaybackService.
 */
package com.lanbetor.music.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.PlaybackService;

final class AlbumChangeReceiver extends BroadcastReceiver {
      final TrackListFragment fragment;

      AlbumChangeReceiver(TrackListFragment fragment) {
         this.fragment = fragment;
      }

      public final void onReceive(Context context, Intent intent) {
         // The extra defaults to -1 and is compared as a string, because the fragment keeps
         // albumId as a String.
         if(this.fragment.showHeader && String.valueOf(intent.getLongExtra("albumid", -1L)).equals(this.fragment.albumId)) {
            this.fragment.startLoading();
         }

         if(this.fragment.activity instanceof PlaybackService) {
            long albumId = intent.getLongExtra("albumid", -1L);
            ((PlaybackService)this.fragment.activity).onAlbumArtChanged(albumId);
         }

      }
   }
