/*
 * Chooses how to find the home view by walking the activity's class chain up to Activity and
 * matching simple names, falling back to the framework lookup when nothing matches.
 */
package com.lanbetor.music.showcase;

import android.app.Activity;

final class ActionBarTargetFactory {
    public static ActionBarTarget createHomeTarget(Activity activity) {
        Class<?> activityClass = activity.getClass();
        Integer actionBarType = null;
        // Matching uses simple names only, so a subclass of SherlockFragmentActivity matches after
        // one step up; the walk stops at the first match or at Activity itself.
        while (actionBarType == null && activityClass != Activity.class) {
            if (activityClass.getSimpleName().equals("SherlockActivity") || activityClass.getSimpleName().equals("SherlockFragmentActivity")) {
                actionBarType = ActionBarType.SHERLOCK;
            } else if (activityClass.getSimpleName().equals("ActionBarActivity")) {
                actionBarType = ActionBarType.PACKAGE;
            } else {
                activityClass = activityClass.getSuperclass();
            }
        }
        if (actionBarType == null) {
            actionBarType = ActionBarType.FRAMEWORK;
        }

        ActionBarTarget result = null;
        if (actionBarType == ActionBarType.SHERLOCK) {
            result = new SherlockHomeTarget(activity);
        } else if (actionBarType == ActionBarType.PACKAGE) {
            result = new PackageHomeTarget(activity);
        } else if (actionBarType == ActionBarType.FRAMEWORK) {
            result = new FrameworkHomeTarget(activity);
        }
        return result;
    }
}
