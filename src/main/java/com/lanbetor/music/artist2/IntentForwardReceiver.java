/*
 * Forwards every broadcast it receives, unchanged, to the fragment's UI handler as message 15529.
 * The work is then done on the handler's thread instead of in onReceive.
 */
package com.lanbetor.music.artist2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class IntentForwardReceiver extends BroadcastReceiver {
   final ComposerFragment owner;

   IntentForwardReceiver(ComposerFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      Message message = this.owner.uiHandler.obtainMessage(15529);
      message.obj = intent;
      this.owner.uiHandler.sendMessage(message);
   }
}
