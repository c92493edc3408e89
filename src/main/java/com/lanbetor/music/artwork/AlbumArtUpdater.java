/*
 * Routes artwork request intents to ArtworkService. Once the service is bound, each intent goes
 * straight to handleIntent. Until then, each intent starts the service with the request's fields
 * copied in and tries to bind. All state changes happen under the instance lock, and after release
 * every request is dropped.
 */
package com.lanbetor.music.artwork;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class AlbumArtUpdater implements ServiceConnection {
   private boolean bound;
   private boolean released;
   private ArtworkService service;

   /**
    * Unbinds only if bindService succeeded. Setting released makes later sendIntent calls do
    * nothing.
    */
   public final void release(Context context) {
      synchronized(this) {
         if(this.bound) {
            context.unbindService(this);
         }

         this.released = true;
      }
   }

   public final void sendIntent(Context context, Intent intent) {
      synchronized(this) {
         if(!this.released) {
            if(this.service != null) {
               this.service.handleIntent(intent);
            } else {
               Intent startIntent = new Intent(context, ArtworkService.class);
               startIntent.fillIn(intent, 0);
               context.startService(startIntent);
               if(!this.bound) {
                  Intent bindIntent = new Intent(context, ArtworkService.class);
                  // bound keeps bindService's result, so a failed bind is tried again on the next
                  // request. Flag 0 does not create the service; startService above does that.
                  this.bound = context.bindService(bindIntent, this, 0);
               }
            }
         }
      }
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      synchronized(this) {
         // The cast requires the binder to be an ArtworkBinder, that is, a service in the same
         // process.
         this.service = ((ArtworkBinder)binder).service;
      }
   }

   public final void onServiceDisconnected(ComponentName name) {
      synchronized(this) {
         // Clearing the service sends later requests back through startService. bound stays true,
         // so no new bind is attempted.
         this.service = null;
      }
   }
}
