/*
 * Locates an activity's action bar home view and its container.
 */
package com.lanbetor.music.showcase;

import android.view.View;
import android.view.ViewParent;

interface ActionBarTarget {
    ViewParent getHomeContainer();

    View getHomeView();
}
