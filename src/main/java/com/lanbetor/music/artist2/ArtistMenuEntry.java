package com.lanbetor.music.artist2;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

/**
 * Holds one menu entry's label, listener and an icon for each of its three states.
 */
final class ArtistMenuEntry extends RowViewHolder {
   public MenuItemListener listener;
   public String label;
   public Drawable normalIcon;
   public Drawable pressedIcon;
   public Drawable disabledIcon;

   private ArtistMenuEntry() {
   }

   ArtistMenuEntry(byte unused) {
      this();
   }
}
