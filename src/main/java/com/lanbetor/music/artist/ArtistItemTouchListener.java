/*
 * Moves a row background's touch hotspot to the finger position, so its touch feedback starts
 * where the row was pressed.
 */
package com.lanbetor.music.artist;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class ArtistItemTouchListener implements View.OnTouchListener {
    final ArtistCursorAdapter adapter;

    ArtistItemTouchListener(ArtistCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @TargetApi(21)
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        view.getBackground().setHotspot(event.getX(), event.getY());
        // Returning false leaves the event to normal click and long-click handling.
        return false;
    }
}
