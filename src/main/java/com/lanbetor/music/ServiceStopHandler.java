/*
 * Handler that saves state and stops the service once it is idle.
 */
package com.lanbetor.music;

import android.os.Handler;
import android.os.Message;

final class ServiceStopHandler extends Handler {
    private final MediaPlaybackService service;

    ServiceStopHandler(MediaPlaybackService serviceInstance) {
        this.service = serviceInstance;
    }

    @Override
    public final void handleMessage(Message msg) {
        // The service stops only if keepRunning is off, no resume after a call is pending,
        // playback is inactive and no message 1 waits on the service handler.
        if (!MediaPlaybackService.keepRunning
                && !service.resumeAfterCall
                && !service.playbackActive
                && !service.handler.hasMessages(1)) {
            service.saveState();
            // stopSelf with lastStartId leaves the service running if a newer start request has
            // arrived.
            service.stopSelf(service.lastStartId);
        }
    }
}
