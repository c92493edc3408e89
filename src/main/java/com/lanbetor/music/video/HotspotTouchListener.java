/*
 * Moves the row background's ripple hotspot to the touch point; setHotspot needs API 21.
 */
package com.lanbetor.music.video;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class HotspotTouchListener
    implements android.view.View.OnTouchListener
{
    final VideoCursorAdapter adapter;

    HotspotTouchListener(VideoCursorAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    @TargetApi(21)
    public final boolean onTouch(View view, MotionEvent event)
    {
        view.getBackground().setHotspot(event.getX(), event.getY());
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
