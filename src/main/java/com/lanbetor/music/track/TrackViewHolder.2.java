package com.lanbetor.music.track;

import android.database.CharArrayBuffer;
import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

/**
 * Per-row cache of views, backgrounds and text buffers. It is created in newView and read back in
 * bindView through the view tag.
 */
final class TrackViewHolder extends RowViewHolder {
    Drawable selectorBackground;
    Drawable selectedBackground;
    CharArrayBuffer titleBuffer;
    char[] titleChars;
    final TrackCursorAdapter adapter;
    TrackViewHolder(final TrackCursorAdapter adapter) {
        this.adapter = adapter;
    }
}
