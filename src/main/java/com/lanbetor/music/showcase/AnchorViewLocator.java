package com.lanbetor.music.showcase;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Finds the parts of an action bar inside the container that holds its home view: the navigation
 * spinner, the title, the action items and the overflow button.
 */
final class AnchorViewLocator {
    private final ViewGroup actionBar;

    AnchorViewLocator(ViewParent homeContainer) {
        actionBar = (ViewGroup) homeContainer;
    }

    View getSpinnerView() {
        return find(actionBar, Spinner.class, null);
    }

    View getTitleView() {
        return find(actionBar, TextView.class, null);
    }

    View getOverflowView() {
        return find(actionBar, View.class, "Overflow");
    }

    View getMediaRouterButtonView() {
        return find(actionBar, View.class, "MediaRouteButton");
    }

    /**
     * The action item at the index, counted in the menu view that holds the action items.
     */
    View getActionItem(int index) {
        ViewGroup menu = (ViewGroup) find(actionBar, ViewGroup.class, "MenuView");
        return menu == null ? null : menu.getChildAt(index);
    }

    /**
     * Depth-first search for the first visible view of the type whose class name contains the
     * given part, if one is given.
     */
    private static View find(View view, Class<?> type, String namePart) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (namePart == null || view.getClass().getName().contains(namePart))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, namePart);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
