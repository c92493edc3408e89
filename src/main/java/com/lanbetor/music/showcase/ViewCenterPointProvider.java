/*
 * Computes a view's center in window coordinates from its window position plus half its size.
 */
package com.lanbetor.music.showcase;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public final class ViewCenterPointProvider implements PointProvider {
    private final View view;

    public ViewCenterPointProvider(int resId, Activity activity) {
        view = activity.findViewById(resId);
    }

    public ViewCenterPointProvider(View view) {
        this.view = view;
    }

    @Override
    public Point getCenterPoint() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Integer division rounds down: a view at (100, 40) with width 51 and height 30 gives
        // (125, 55).
        int cx = location[0] + (view.getWidth() / 2);
        int cy = location[1] + (view.getHeight() / 2);
        return new Point(cx, cy);
    }
}
