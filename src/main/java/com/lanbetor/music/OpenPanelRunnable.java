package com.lanbetor.music;

/**
 * Opens the queue panel once the layout is up; posted by onCreate when the queue was showing.
 */
final class OpenPanelRunnable implements Runnable {
    final MediaPlaybackActivity activity;

    OpenPanelRunnable(MediaPlaybackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.panelController.expand();
    }
}
