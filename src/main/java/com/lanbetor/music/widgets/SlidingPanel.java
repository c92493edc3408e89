package com.lanbetor.music.widgets;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

/**
 * The player's volume panel: the last child of a ViewAnimator (the volume and ratings flipper)
 * that slides in over the first one.
 */
public final class SlidingPanel {
    private final ViewAnimator flipper;

    private SlidingPanel(ViewAnimator flipper) {
        this.flipper = flipper;
    }

    /**
     * Returns null when the layout has no flipper with a panel to show.
     */
    public static SlidingPanel attach(View view) {
        if (view instanceof ViewAnimator && ((ViewAnimator) view).getChildCount() > 1) {
            return new SlidingPanel((ViewAnimator) view);
        }
        return null;
    }

    public final void setEnterAnimation(Animation animation) {
        flipper.setInAnimation(animation);
    }

    public final void setExitAnimation(Animation animation) {
        flipper.setOutAnimation(animation);
    }

    public final void show() {
        flipper.setDisplayedChild(flipper.getChildCount() - 1);
    }

    public final void hide() {
        flipper.setDisplayedChild(0);
    }
}
