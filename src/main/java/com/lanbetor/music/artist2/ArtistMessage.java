/*
 * Immutable holder for one or two values: kind is 1 when built with one value, with extra null,
 * and 0 when built with two.
 */
package com.lanbetor.music.artist2;

final class ArtistMessage {
   public final int kind;
   public final Object value;
   public final Object extra;

   public ArtistMessage(Object first) {
      this.kind = 1;
      this.value = first;
      this.extra = null;
   }

   public ArtistMessage(Object first, Object second) {
      this.kind = 0;
      this.value = first;
      this.extra = second;
   }
}
