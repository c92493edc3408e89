/*
 * Finds the home view for activities the factory matched as ActionBarActivity subclasses.
 */
package com.lanbetor.music.showcase;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

final class PackageHomeTarget implements ActionBarTarget {
    private Activity activity;

    public PackageHomeTarget(Activity activity) {
        this.activity = activity;
    }

    /**
     * Tries the platform home id first, then an id named "home" looked up in the app's own
     * package; if both miss, it throws RuntimeException.
     */
    @Override
    public View getHomeView() {
        View home = activity.findViewById(android.R.id.home);
        if (home == null) {
            int id = activity.getResources().getIdentifier("home", "id", activity.getPackageName());
            home = activity.findViewById(id);
            if (home == null) {
                throw new RuntimeException("insertShowcaseViewWithType cannot be used when the theme has no ActionBar");
            }
        }
        return home;
    }

    @Override
    public ViewParent getHomeContainer() {
        // The container is the view two parents above the home view.
        return getHomeView().getParent().getParent();
    }
}
