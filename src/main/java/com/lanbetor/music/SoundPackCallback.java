package com.lanbetor.music;

import android.os.Message;

import com.lanbetor.music.soundpack.SoundPackCallbackBase;

final class SoundPackCallback extends SoundPackCallbackBase
{
    final PlaybackEngine engine;

    SoundPackCallback(PlaybackEngine engine) {
        this.engine = engine;
    }

    /**
     * The 30-second wake lock lets the handler act on track end with the screen off. next becomes
     * the obj of message 1.
     */
    @Override
    public final void onTrackEnded(boolean next) {
        this.engine.service.wakeLock.acquire(30000);
        Message msg = this.engine.service.handler.obtainMessage(1);
        msg.obj = next;
        this.engine.service.handler.sendMessage(msg);
        this.engine.service.handler.sendEmptyMessage(2);
    }
}
