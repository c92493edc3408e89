/*
 * Runnable that carries pending progress, max and animate values to
 * VerticalProgressBar.refreshProgress; update refills them on the same object.
 */
package com.lanbetor.music.widgets;

final class ProgressUpdater implements Runnable {

    final VerticalProgressBar progressBar;

    private int progress, max;
    private boolean animate;

    ProgressUpdater(VerticalProgressBar progressBar, int progress, int max, boolean animate) {
      this.progressBar = progressBar;
        this.progress = progress;
        this.max = max;
        this.animate = animate;
    }

    public final void update(int progress, int max, boolean animate) {
        this.progress = progress;
        this.max = max;
        this.animate = animate;
    }

    @Override
    public final void run() {
        progressBar.refreshProgress(progress, max, animate);
        // Stores this instance on the bar once its values have been applied.
        progressBar.progressUpdater = this;
    }
}
