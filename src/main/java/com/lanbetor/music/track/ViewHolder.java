/*
 * Adds the badge's plain background, the row's menu listener and the row's base background.
 */
package com.lanbetor.music.track;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

final class ViewHolder extends RowViewHolder
{
    public Drawable checkBackground;
    public ItemMenuListener menuHandler;

    Drawable rowBackground;
}
