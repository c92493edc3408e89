/*
 * Moves the row background's touch hotspot to the touch point. newView registers it on API 21 and
 * up.
 */
package com.lanbetor.music.track;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class TrackTouchListener implements View.OnTouchListener {
    final TrackListAdapter2 adapter;

    TrackTouchListener(final TrackListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @TargetApi(21)
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        view.getBackground().setHotspot(motionEvent.getX(), motionEvent.getY());
        // Returning false lets the touch go on to the view's other handling, such as clicks.
        return false;
    }
}
