package com.lanbetor.music;

import android.widget.RemoteViews;

/**
 * RemoteViews calls that RemoteViews has no setter of its own for.
 */
public final class RemoteViewHelper {

    private RemoteViewHelper() {
    }

    /**
     * Sets the image level of an ImageView, choosing a level-list drawable's image.
     */
    public static void setLevel(RemoteViews views, int viewId, int level) {
        views.setInt(viewId, "setImageLevel", level);
    }
}
