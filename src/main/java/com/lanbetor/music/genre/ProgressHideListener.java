package com.lanbetor.music.genre;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Listener for the progress fade started in ArtLoadCallback. Only onAnimationEnd() acts, by hiding the progress
 * bar. The other callbacks do nothing.
 */
final class ProgressHideListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
    final GenreArtAdapter adapter;
    final ProgressBar progressBar;

    ProgressHideListener(GenreArtAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public final void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public final void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public final void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        progressBar.setVisibility(View.GONE);
    }
}
