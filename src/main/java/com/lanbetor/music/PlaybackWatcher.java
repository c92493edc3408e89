package com.lanbetor.music;

import com.lanbetor.music.lockscreen.WidgetLockerController;

/**
 * Runs the app's own lock screen service while music plays. PlaybackEngine starts it on play when
 * the LanbeTor lock screen is enabled and stops it on pause and stop, through WidgetLockerController,
 * which keeps it running while the lock screen shows.
 */
final class PlaybackWatcher
{
    private final MediaPlaybackService service;
    private boolean running;

    PlaybackWatcher(MediaPlaybackService service) {
        this.service = service;
    }

    final void start() {
        if (!running) {
            running = true;
            WidgetLockerController.getInstance(service).startLockScreen();
        }
    }

    final void stop() {
        if (running) {
            running = false;
            WidgetLockerController.getInstance(service).stopLockScreen();
        }
    }
}
