/*
 * Moves the item background's ripple hotspot to each touch point. Returning false leaves the event
 * to the view's normal handling, and AlbumAdapter attaches this listener only on API 21 and above.
 */
package com.lanbetor.music.album;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class CoverTouchListener implements View.OnTouchListener {
    final AlbumAdapter adapter;

    CoverTouchListener(AlbumAdapter adapter) {
        this.adapter = adapter;
    }

    @TargetApi(21)
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.getBackground().setHotspot(motionEvent.getX(), motionEvent.getY());
        return false;
    }
}
