/*
 * Per-row holder for an album: its id, its menu handler, and the current, default and failed-art
 * drawables. It is built only through the package-visible constructor, which ignores its byte
 * argument.
 */
package com.lanbetor.music.album;

import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

final class ArtSlot extends RowViewHolder {
    public long albumId;
    public AlbumMenuItemHandler result;
    public Drawable artwork;
    Drawable defaultArt;
    Drawable failedArt;

    private ArtSlot() {
    }

    ArtSlot(byte unused) {
        this();
    }

}
