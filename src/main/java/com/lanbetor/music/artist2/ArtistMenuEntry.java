package com.lanbetor.music.artist2;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

/**
 * Row holder of the composer list: the composer's name, its menu listener and the row and badge
 * backgrounds for the selected and normal states.
 */
final class ArtistMenuEntry extends RowViewHolder {
   public MenuItemListener menuListener;
   public String name;
   public Drawable normalBackground;
   public Drawable selectedBackground;
   public Drawable badgeBackground;

   ArtistMenuEntry() {
   }

   ArtistMenuEntry(byte unused) {
      this();
   }
}
