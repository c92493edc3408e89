/*
 * Handles video and genre artwork requests on the given looper. A videoid other than -1 selects
 * the video path: ArtworkHelper2's check updates the folder cache, the request is always
 * rebroadcast, and the id leaves videoIds. Otherwise GenreArtwork fetches art by genre name; only
 * on success is the genre id evicted and the request rebroadcast, and the id leaves genreIds
 * either way.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class OtherArtHandler extends Handler {
   final ArtworkService service;

   public OtherArtHandler(ArtworkService service, Looper looper) {
      super(looper);
      this.service = service;
   }

   public final void handleMessage(Message msg) {
      Intent intent = (Intent)msg.obj;
      String genre = intent.getStringExtra("genre");
      Long genreid = Long.valueOf(intent.getLongExtra("genreid", -1L));
      Long videoId = Long.valueOf(intent.getLongExtra("videoid", -1L));
      Context applicationContext = this.service.getApplicationContext();
      if(videoId.longValue() != -1L) {
         ArtworkCache.updateFolderCache(videoId, ArtworkHelper2.hasArtwork(applicationContext, videoId));
         Intent videoBroadcast = new Intent();
         videoBroadcast.fillIn(intent, 0);
         this.service.sendBroadcast(videoBroadcast);
         this.service.videoIds.remove(videoId);
      } else {
         if(GenreArtwork.fetchGenreArt(applicationContext, genre)) {
            ArtworkCache.removeIdDE(genreid);
            Intent genreBroadcast = new Intent();
            genreBroadcast.fillIn(intent, 0);
            this.service.sendBroadcast(genreBroadcast);
         }

         this.service.genreIds.remove(genreid);
      }

      // Both paths end by restarting the service's idle timer.
      this.service.resetIdleTimer();
   }
}
