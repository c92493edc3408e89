/*
 * Finds the home view of a framework action bar using only the platform home id.
 */
package com.lanbetor.music.showcase;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

final class FrameworkHomeTarget implements ActionBarTarget {
    private Activity activity;

    public FrameworkHomeTarget(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getHomeView() {
        View home = activity.findViewById(android.R.id.home);
        if (home == null) {
            throw new RuntimeException("insertShowcaseViewWithType cannot be used when the theme has no ActionBar");
        }
        return home;
    }

    /**
     * Returns the home view's grandparent; like getHomeView, it throws RuntimeException when no
     * home view exists.
     */
    @Override
    public ViewParent getHomeContainer() {
        return getHomeView().getParent().getParent();
    }
}
