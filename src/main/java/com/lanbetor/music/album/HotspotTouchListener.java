/*
 * Moves the touched view's background hotspot to the finger position and returns false, so the
 * touch still reaches the view's other handling.
 */
package com.lanbetor.music.album;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class HotspotTouchListener implements View.OnTouchListener {
    final AlbumGridAdapter adapter;

    HotspotTouchListener(AlbumGridAdapter adapter) {
        this.adapter = adapter;
    }

    @TargetApi(21)
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Drawable d = v.getBackground();
        d.setHotspot(event.getX(), event.getY());
        return false;
    }
}
