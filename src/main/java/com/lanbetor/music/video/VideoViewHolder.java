/*
 * Per-row view cache holding the drawables and menu listener that newView creates once and
 * bindView reuses; videoId stays -1 for folder rows.
 */
package com.lanbetor.music.video;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

final class VideoViewHolder extends RowViewHolder
{
    Drawable selectedBackground;
    Drawable thumbBackground;
    public Drawable normalBackground;
    public MenuItemClickListener actions;
    public long videoId;

    private VideoViewHolder()
    {
    }

    VideoViewHolder(byte unused)
    {
        this();
    }
}
