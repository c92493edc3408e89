package com.lanbetor.music;

import android.media.MediaPlayer;

final class CompletionHandler implements MediaPlayer.OnCompletionListener
{
    final PlaybackEngine engine;

    CompletionHandler(PlaybackEngine engine) {
        this.engine = engine;
    }

    /**
     * Message 1 is sent only while still playing; message 2 is always sent. A 30-second wake lock
     * covers the handling.
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        engine.completed = true;
        engine.service.wakeLock.acquire(30000);
        if (engine.playing) {
            engine.service.handler.sendEmptyMessage(1);
        }
        engine.service.handler.sendEmptyMessage(2);
    }
}
