/*
 * Carries one loaded artwork bitmap together with the key it was loaded for and flags showing
 * whether album or artist art supplied it; label is always null.
 */
package com.lanbetor.music.artwork;

import android.graphics.Bitmap;

public final class ArtResult
{

    public ArtResult(ArtworkKey key, Bitmap bitmap, boolean fromAlbum, boolean fromArtist)
    {
        this.key = key;
        this.bitmap = bitmap;
        this.fromAlbum = fromAlbum;
        this.fromArtist = fromArtist;
        label = null;
    }

    public final ArtworkKey key;
    public final boolean fromArtist;
    public final boolean fromAlbum;
    public final String label;
    public final Bitmap bitmap;
}
