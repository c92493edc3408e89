/*
 * Per-row holder that ArtistCursorAdapter.newView stores as the view tag; it adds the normal,
 * selected and badge backgrounds, the artist id and the row's menu handler to RowViewHolder.
 */
package com.lanbetor.music.artist;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

final class ArtistViewHolder2 extends RowViewHolder {
    public Drawable normalBackground;
    public long artistId;
    public Drawable selectedBackground;
    public Drawable iconBackground;
    public ArtistMenuItemHandler menuHandler;

    private ArtistViewHolder2() {}

    ArtistViewHolder2(byte b) {
        this();
    }
}
