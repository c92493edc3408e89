/*
 * Runs once the service's connection is ready. It reloads the queue, sets up audio effects and
 * refreshes the library. It then runs the commands queued while waiting and finally notifies any
 * registered init callback.
 */
package com.lanbetor.music;

import com.lanbetor.music.equalizer.EffectsManager;

final class ServiceInitCallback implements ConnectionCallback {
    final boolean useEqualizer;
    final MediaPlaybackService service;

    ServiceInitCallback(MediaPlaybackService serviceInstance, boolean isUseEqualizer) {
        this.service = serviceInstance;
        this.useEqualizer = isUseEqualizer;
    }

    @Override
    public final void onReady() {
        service.reloadQueue();
        EffectsManager.initEffects(service.getApplicationContext(), service.prefs, service, useEqualizer);
        service.refreshLibrary();

        // The loop holds pendingQueue's lock, so commands added meanwhile wait until it ends; each
        // command is taken from the head in turn.
        synchronized (service.pendingQueue) {
            while (service.pendingQueue.size() > 0) {
                PendingCommand pending = (PendingCommand)service.pendingQueue.poll();
                service.processPendingCommand(pending);
            }
        }

        // Exceptions from the registered callback are swallowed so they cannot stop the rest of
        // the setup.
        synchronized (service) {
            if (service.initCallback != null) {
                try {
                    service.initCallback.onReady();
                } catch (Exception ignored) {
                    // Nothing to do on errors here.
                }
            }
        }
    }
}
