/*
 * Each run calls runScheduledUpdate on the activity given at construction.
 */
package com.lanbetor.music.track;

final class LyricsRunnable implements Runnable {
    final DisplayLyricsActivity activity;

    LyricsRunnable(final DisplayLyricsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.runScheduledUpdate();
    }
}
