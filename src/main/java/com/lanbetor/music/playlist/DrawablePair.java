/*
 * Immutable carrier for the two icons that DrawableLoadTask loads in the background and hands to
 * onPostExecute.
 */
package com.lanbetor.music.playlist;

import android.graphics.drawable.Drawable;

final class DrawablePair {
    public final Drawable playlistIcon;
    public final Drawable defaultIcon;

    public DrawablePair(Drawable playlistIcon, Drawable defaultIcon) {
        this.playlistIcon = playlistIcon;
        this.defaultIcon = defaultIcon;
    }
}
