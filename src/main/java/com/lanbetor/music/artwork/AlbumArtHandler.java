/*
 * Handles one album-art request per message on the looper it is given. It reads the album, album
 * id, artist and internet flag from the message's Intent, asks AlbumArtHelper to fetch the art,
 * and on success evicts the album from ArtworkCache and broadcasts a copy of the request.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class AlbumArtHandler extends Handler {
   final ArtworkService service;

   public AlbumArtHandler(ArtworkService service, Looper looper) {
      super(looper);
      this.service = service;
   }

   public final void handleMessage(Message msg) {
      Intent intent = (Intent)msg.obj;
      String album = intent.getStringExtra("album");
      // The id is -1 when the intent has no albumid extra; this boxed value is also the key
      // removed from the service's albumIds.
      Long albumid = Long.valueOf(intent.getLongExtra("albumid", -1L));
      Context context = this.service.getApplicationContext();
      long albumIdValue = albumid.longValue();
      String artist = intent.getStringExtra("artist");
      intent.getStringExtra("numtracks");
      intent.getStringExtra("firstyear");
      intent.getStringExtra("lastyear");
      boolean internet = intent.getBooleanExtra("internet", false);
      if(AlbumArtHelper.fetchAlbumArt(context, null, null, null, album, albumIdValue, artist, internet)) {
         ArtworkCache.removeFromCaches(albumid);
         Intent broadcast = new Intent();
         // fillIn into an empty Intent copies the request's action, data and extras, so receivers
         // see the same fields.
         broadcast.fillIn(intent, 0);
         this.service.sendBroadcast(broadcast);
      }

      // Runs whether or not the fetch succeeded, followed by a restart of the service's idle
      // timer.
      this.service.albumIds.remove(albumid);
      this.service.resetIdleTimer();
   }
}
