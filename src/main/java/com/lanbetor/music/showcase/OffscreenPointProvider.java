/*
 * Each call returns a new Point at 1000000, 1000000, a fixed target far outside normal layouts.
 */
package com.lanbetor.music.showcase;

import android.graphics.Point;

final class OffscreenPointProvider implements PointProvider {
    public OffscreenPointProvider() {
    }

    @Override
    public Point getCenterPoint() {
        return new Point(1000000, 1000000);
    }
}
