/*
 * Animation listener for the nineoldandroids library that makes a progress bar disappear once its
 * animation is over. The bar is given at construction and is the only view this listener touches.
 */
package com.lanbetor.music.playlist;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Hides the given progress bar when onAnimationEnd(...) is called. The other methods do nothing.
 */
final class ProgressHideListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
    final PlaylistFragment fragment;
    final ProgressBar progressBar;

    ProgressHideListener(PlaylistFragment fragment, ProgressBar progressBar) {
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        // GONE, unlike INVISIBLE, also frees the space the bar took in the layout.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
    }

    /**
     * A cancel leaves the bar's visibility as it is.
     */
    @Override
    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
    }
}
