/*
 * Caches per-row state for the picker list: the two row backgrounds and the title and subtitle
 * buffers that bindView reuses on every bind.
 */
package com.lanbetor.music.track;

import android.database.CharArrayBuffer;
import android.graphics.drawable.Drawable;

import com.lanbetor.music.RowViewHolder;

final class PickerViewHolder extends RowViewHolder {
    Drawable selectorBackground;
    Drawable selectedBackground;
    CharArrayBuffer titleBuffer;
    char[] titleChars;
    final TrackCursorAdapter adapter;
    PickerViewHolder(final TrackCursorAdapter adapter) {
        this.adapter = adapter;
    }
}
