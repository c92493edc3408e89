/*
 * Supplies a target center point; OFFSCREEN is one shared instance.
 */
package com.lanbetor.music.showcase;

import android.graphics.Point;

public interface PointProvider {
    Point getCenterPoint();

    PointProvider OFFSCREEN = new OffscreenPointProvider();
}
