/*
 * Keeps a row's views, backgrounds and menu listener in the view tag, so bindView can rebind the
 * row without looking its views up again.
 */
package com.lanbetor.music.playlist;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

final class ViewHolder extends RowViewHolder {
    Drawable selectedBackground;
    Drawable defaultBackground;
    public Drawable iconBackground;
    PlaylistMenuListener menuListener;
    String name;
    long playlistId;

    private ViewHolder() {}
    
    ViewHolder(byte b) {
        this();
    }
}
