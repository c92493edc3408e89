package com.lanbetor.music;

import android.content.Intent;

import com.lanbetor.music.lockscreen.LockScreenService;

/**
 * Runs the app's own lock screen service while music plays. PlaybackEngine starts it on play when
 * the LanbeTor lock screen is enabled and stops it on pause and stop.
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
            service.startService(new Intent(service, LockScreenService.class));
        }
    }

    final void stop() {
        if (running) {
            running = false;
            service.stopService(new Intent(service, LockScreenService.class));
        }
    }
}
