/*
 * Finds the center of the action item at anchorIndex, rebuilding the home target and locator on
 * every call so the point follows the current action bar.
 */
package com.lanbetor.music.showcase;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewParent;

public final class ViewIndexPointProvider implements PointProvider {
    AnchorViewLocator locator;
    private final Activity activity;
    private final int anchorIndex;

    public ViewIndexPointProvider(Activity activity, int anchorIndex) {
        this.activity = activity;
        this.anchorIndex = anchorIndex;
    }

    @Override
    public Point getCenterPoint() {
        ActionBarTarget homeTarget = ActionBarTargetFactory.createHomeTarget(activity);
        ViewParent homeContainer = homeTarget.getHomeContainer();
        locator = new AnchorViewLocator(homeContainer);
        // The locator searches for the item inside the home view's container.
        return new ViewCenterPointProvider(locator.getActionItem(anchorIndex)).getCenterPoint();
    }
}
