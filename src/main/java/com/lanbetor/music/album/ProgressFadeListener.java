/*
 * Completes the spinner fade that ArtLoadCallback starts: once the fade ends, the progress bar is
 * taken out of the cell's layout. getView sets the bar back to VISIBLE with alpha 1 when a
 * recycled cell shows a position still loading, so hiding it here does not leak into other
 * positions.
 */
package com.lanbetor.music.album;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Only onAnimationEnd(...) acts: it sets the progress bar's visibility to View.GONE. The other callbacks are ignored.
 */
final class ProgressFadeListener implements com.nineoldandroids.animation.Animator.AnimatorListener {
    final AlbumArtGridAdapter adapter;
    final ProgressBar progress;

    ProgressFadeListener(AlbumArtGridAdapter adapter, ProgressBar progress) {
        this.adapter = adapter;
        this.progress = progress;
    }

    @Override
    public final void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public final void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
    }

    @Override
    public final void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        // GONE rather than INVISIBLE, matching what getView sets for cells that already have a
        // bitmap.
        this.progress.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
    }
}
