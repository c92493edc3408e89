/*
 * Request consumed by ArtworkLoader. Setting cancelled to true forces a reload even when albumId
 * matches the last load, and an albumId of -1 loads no bitmap.
 */
package com.lanbetor.music.artwork;

public final class ArtLoadRequest {
   public long albumId;
   public String name;
   public boolean cancelled;

   public ArtLoadRequest(long albumId, String name) {
      this.albumId = albumId;
      this.name = name;
      this.cancelled = false;
   }
}
