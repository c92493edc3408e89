/*
 * Hands each received broadcast Intent to the owning fragment's handler as a message with code
 * 15529, which ArtistMessageHandler treats as an artist art update without a toast.
 */
package com.lanbetor.music.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class ArtistChangeReceiver extends BroadcastReceiver {
   final ArtistListFragment2 owner;

   ArtistChangeReceiver(ArtistListFragment2 owner) {
      this.owner = owner;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      Handler handler = this.owner.handler;
      // obtainMessage reuses a pooled Message, and the intent travels in obj so the handler can
      // read its artist extras.
      Message message = handler.obtainMessage(15529);
      message.obj = intent;
      Handler target = this.owner.handler;
      target.sendMessage(message);
   }
}
