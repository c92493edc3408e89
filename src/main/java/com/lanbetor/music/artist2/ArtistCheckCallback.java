/*
 * Receives the Boolean result of a check on one artist and always dismisses the host's progress
 * dialog first, if one is shown. The artist id and name are captured at construction and are used
 * only when the result is true.
 */
package com.lanbetor.music.artist2;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class ArtistCheckCallback implements ResultCallback {
   final ComposerFragment2 host;
   private long artistId;
   private String artistName;

   public ArtistCheckCallback(ComposerFragment2 fragment, long artistId, String artistName) {
      this.host = fragment;
      this.artistId = artistId;
      this.artistName = artistName;
   }

   @Override
   public final void accept(Object result) {
      // The cast throws if the result is not a Boolean; a null result passes the cast and sends
      // nothing.
      Boolean success = (Boolean)result;
      if(this.host.progressDialog != null) {
         this.host.progressDialog.dismiss();
      }

      // Null or false sends nothing; success posts message 15528 with the artist name and id to
      // handler.
      if(success != null && success.booleanValue()) {
         Intent intent = new Intent();
         intent.putExtra("artist", this.artistName);
         intent.putExtra("artistid", this.artistId);
         Message message = this.host.handler.obtainMessage(15528);
         message.obj = intent;
         this.host.handler.sendMessage(message);
      }

   }
}
