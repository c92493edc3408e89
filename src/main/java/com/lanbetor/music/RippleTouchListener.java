/*
 * Moves the row background's ripple hotspot to each touch point without consuming the touch.
 */
package com.lanbetor.music;

import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;

final class RippleTouchListener implements View.OnTouchListener {
    final BaseItem item;

    RippleTouchListener(BaseItem item) {
        this.item = item;
    }

    @Override
    @TargetApi(21)
    public final boolean onTouch(View v, MotionEvent event) {
        v.getBackground().setHotspot(event.getX(), event.getY());
        // Returning false lets the view handle the touch as usual.
        return false;
    }
}
