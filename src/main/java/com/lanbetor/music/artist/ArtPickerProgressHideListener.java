package com.lanbetor.music.artist;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Fade-out listener for the progress circle in showLoadedBitmap. Only onAnimationEnd acts, setting the
 * bar to GONE; the others do nothing.
 */
final class ArtPickerProgressHideListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
    final ProgressBar progressBar;
    final ArtPickerGridAdapter adapter;

    ArtPickerProgressHideListener(ArtPickerGridAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public final void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {}

    @Override
    public final void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {}

    @Override
    public final void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationStart(com.nineoldandroids.animation.Animator animator) {}
}
