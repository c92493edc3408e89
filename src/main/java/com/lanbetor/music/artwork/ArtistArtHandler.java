/*
 * Processes artist-art requests on the given looper. It fetches art through ArtworkHelper for the
 * artist id and name in the message's Intent, and on success evicts the cached art and broadcasts
 * a copy of the request.
 */
package com.lanbetor.music.artwork;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ArtistArtHandler extends Handler {
   final ArtworkService service;

   public ArtistArtHandler(ArtworkService service, Looper looper) {
      super(looper);
      this.service = service;
   }

   public final void handleMessage(Message msg) {
      Intent intent = (Intent)msg.obj;
      String artist = intent.getStringExtra("artist");
      // The id is -1 when the extra is absent.
      Long artistid = Long.valueOf(intent.getLongExtra("artistid", -1L));
      if(ArtworkHelper.fetchArtistArt(this.service.getApplicationContext(), artistid.longValue(), artist)) {
         ArtworkCache.removeCachedArt(artistid, artist);
         Intent broadcast = new Intent();
         broadcast.fillIn(intent, 0);
         this.service.sendBroadcast(broadcast);
      }

      // Runs whether or not the fetch succeeded.
      this.service.artistIds.remove(artistid);
      this.service.resetIdleTimer();
   }
}
