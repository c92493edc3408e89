package com.lanbetor.music.playlist;

/**
 * Posted to call the activity's applyRootBackground(), and holds the activity until it runs.
 */
final class SPLEditRefreshRunnable implements Runnable {

    final SPLEditActivity activity;

    SPLEditRefreshRunnable(SPLEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.applyRootBackground();
    }

}
