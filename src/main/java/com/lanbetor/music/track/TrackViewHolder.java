/*
 * Holds the per-row views and state created in newView: backgrounds, title buffer, subtitle chars
 * and the row's menu listener.
 */
package com.lanbetor.music.track;

import android.database.CharArrayBuffer;
import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

final class TrackViewHolder extends RowViewHolder {
    public Drawable iconBackground;
    public TrackMenuListener menuListener;
    CharArrayBuffer titleBuffer;
    char[] titleChars;
    Drawable selectedBackground;
    Drawable normalBackground;
}
