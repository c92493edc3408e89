/*
 * Moves the row background's ripple hotspot to each touch point, and returning false leaves the
 * event to normal click handling. The adapter attaches it only on API 21 and above, where
 * Drawable.setHotspot exists.
 */
package com.lanbetor.music.playlist;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class TouchHotspotListener implements android.view.View.OnTouchListener {
    final PlaylistCursorAdapter adapter;

    TouchHotspotListener(PlaylistCursorAdapter cursoradapter) {
        adapter = cursoradapter;
    }

    @Override
    @TargetApi(21)
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        view.getBackground().setHotspot(motionEvent.getX(), motionEvent.getY());
        return false;
    }
}
