package com.lanbetor.music;

import android.media.MediaPlayer;

final class PreparedHandler implements MediaPlayer.OnPreparedListener
{
    final PlaybackEngine engine;

    PreparedHandler(PlaybackEngine engine) {
        this.engine = engine;
    }

    /**
     * Second half of setDataSourceAsync: the duration is readable only once preparation is
     * complete.
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.engine.service.trackDuration = this.engine.service.player.duration();
        this.engine.service.notifyChange("com.tbig.lanbetor.asyncopencomplete");
    }
}
