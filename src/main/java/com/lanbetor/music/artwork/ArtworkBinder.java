/*
 * Binder that carries the ArtworkService instance so a client in the same process can call it
 * directly.
 */
package com.lanbetor.music.artwork;

import android.os.Binder;

public final class ArtworkBinder extends Binder {
   final ArtworkService service;

   public ArtworkBinder(ArtworkService service) {
      this.service = service;
   }
}
