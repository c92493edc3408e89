/*
 * Receiver that finishes the given playback activity on any broadcast; the intent is not read, so
 * its registration filter decides what triggers it.
 */
package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishActivityReceiver extends BroadcastReceiver {

   final MediaPlaybackActivity activity;

   FinishActivityReceiver(MediaPlaybackActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onReceive(final Context context, final Intent intent) {
      activity.finish();
   }
}
