/*
 * Toggles playback when the button bound by bindPlayPause is clicked. It asks the service whether
 * it is playing, then pauses or plays, and reports true, or false if a remote call throws.
 */
package com.lanbetor.music.rows;

import android.os.RemoteException;
import android.view.View;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;

final class PlayPauseClickListener implements View.OnClickListener {
    PlayPauseClickListener(WidgetSkinHelper owner,
                           IPlaybackService svc, ResultCallback cb) {
        this.owner = owner;
        this.playback = svc;
        this.callback = cb;
    }
    @Override
    public final void onClick(View v) {
        try {
            // The state is read at click time rather than when the icon was drawn, so a stale icon
            // still toggles the real state.
            boolean playing = playback.isPlaying();
            if (playing) {
                playback.pause();
            } else {
                playback.play();
            }
            callback.accept(true);
        } catch (RemoteException e) {
            callback.accept(false);
        }
    }
    final IPlaybackService playback;
    final WidgetSkinHelper owner;
    final ResultCallback callback;
}
