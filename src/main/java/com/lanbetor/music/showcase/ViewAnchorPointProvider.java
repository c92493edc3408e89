/*
 * Finds the center of an action bar element chosen by anchorType, resolving the home target, its
 * container and the element on every call so the point follows the current layout.
 */
package com.lanbetor.music.showcase;

import android.app.Activity;
import android.graphics.Point;
import android.view.ViewParent;

public final class ViewAnchorPointProvider implements PointProvider {
    ActionBarTarget homeTarget;
    AnchorViewLocator locator;
    private final Activity activity;
    private final int anchorType;

    public ViewAnchorPointProvider(Activity activity, int anchorType) {
        this.activity = activity;
        this.anchorType = anchorType;
    }

    @Override
    public Point getCenterPoint() {

        homeTarget = ActionBarTargetFactory.createHomeTarget(activity);
        ViewParent homeContainer = homeTarget.getHomeContainer();
        locator = new AnchorViewLocator(homeContainer);
        PointProvider anchorPointProvider = null;

        // Spinner, overflow, title and media route views come from a locator over the home
        // container, while HOME uses the target's view directly; an anchorType matching none of
        // these leaves the provider null, and the final call throws NullPointerException.
        if (anchorType == AnchorType.SPINNER) {
            anchorPointProvider = new ViewCenterPointProvider(locator.getSpinnerView());
        } else if (anchorType == AnchorType.HOME) {
            anchorPointProvider = new ViewCenterPointProvider(homeTarget.getHomeView());
        } else if (anchorType == AnchorType.OVERFLOW) {
            anchorPointProvider = new ViewCenterPointProvider(locator.getOverflowView());
        } else if (anchorType == AnchorType.TITLE) {
            anchorPointProvider = new ViewCenterPointProvider(locator.getTitleView());
        } else if (anchorType == AnchorType.MEDIA_ROUTE_BUTTON) {
            anchorPointProvider = new ViewCenterPointProvider(locator.getMediaRouterButtonView());
        }
        return anchorPointProvider.getCenterPoint();
    }
}
