/*
 * Handler on the creating thread's looper; every message it receives asks the service to stop if
 * it is idle.
 */
package com.lanbetor.music.artwork;

import android.os.Handler;
import android.os.Message;

final class IdleStopHandler extends Handler {
   final ArtworkService service;

   IdleStopHandler(ArtworkService service) {
      this.service = service;
   }

   public final void handleMessage(Message msg) {
      this.service.stopIfIdle();
   }
}
