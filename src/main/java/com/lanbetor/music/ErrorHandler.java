package com.lanbetor.music;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.util.Log;

import com.lanbetor.music.equalizer.EffectsManager;

final class ErrorHandler implements MediaPlayer.OnErrorListener
{
    final PlaybackEngine engine;

    ErrorHandler(PlaybackEngine engine) {
        this.engine = engine;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("MediaPlaybackService", "Error: " + what + "," + extra);
        switch (what) {
        // The old player is unusable, so it is replaced with a fresh wake-mode player. New
        // listeners come from the next setDataSource call. Returning true keeps MediaPlayer from
        // calling the completion listener.
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            // The media server died: recreate the player and reload after a delay
            this.engine.playing = false;
            EffectsManager.releaseAll();
            this.engine.mediaPlayer.release();
            this.engine.mediaPlayer = new MediaPlayer();
            this.engine.mediaPlayer.setWakeMode(this.engine.service, PowerManager.PARTIAL_WAKE_LOCK);
            this.engine.service.handler.sendMessageDelayed(this.engine.service.handler.obtainMessage(3), 2000);
            return true;
        // Returning false makes MediaPlayer call the completion listener after message 11 is
        // posted.
        default:
            this.engine.service.handler.obtainMessage(11).sendToTarget();
            break;
        }
        return false;
    }
}
