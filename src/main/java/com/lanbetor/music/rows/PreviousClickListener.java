package com.lanbetor.music.rows;

import android.os.RemoteException;
import android.view.View;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;

/**
 * Click handler for the previous button. Every service call it makes is wrapped, so a
 * RemoteException stays inside onClick.
 */
final class PreviousClickListener implements View.OnClickListener {
    PreviousClickListener(WidgetSkinHelper owner,
                          IPlaybackService svc) {
        this.owner = owner;
        this.playback = svc;
        this.callback = null;
    }

    @Override
    public final void onClick(View v) {
        try {
            // Within the first two seconds skip back, otherwise restart the track.
            long position = playback.position();
            // The boundary is strict: at exactly 2000, seek(0) is called instead of
            // prev.
            if (position < 2000) {
                playback.prev();
            } else {
                playback.seek(0);
            }
            if (callback != null) {
                callback.accept(true);
            }
        } catch (RemoteException e) {
            if (callback != null) {
                callback.accept(false);
            }
        }
    }

    final IPlaybackService playback;
    final ResultCallback callback;
    final WidgetSkinHelper owner;
}
