/*
 * Moves the row background's hotspot to each touch point and returns false, so the touch is not
 * consumed and clicks still go through; the adapter registers it only on API 21 and up, where
 * Drawable.setHotspot exists.
 */
package com.lanbetor.music.track;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

final class TouchHotspotListener implements View.OnTouchListener
{
    final TrackListAdapter adapter;

    TouchHotspotListener(TrackListAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        Drawable background = view.getBackground();
        background.setHotspot(motionEvent.getX(), motionEvent.getY());
        return false;
    }
}
