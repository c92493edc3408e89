/*
 * Holds two bitmaps together as one mutable value with public fields.
 */
package com.lanbetor.music.track;

import android.graphics.Bitmap;

final class ArtworkPair {
    public Bitmap first;
    public Bitmap second;

    public ArtworkPair(Bitmap first, Bitmap second) {
        this.first = first;
        this.second = second;
    }
}
