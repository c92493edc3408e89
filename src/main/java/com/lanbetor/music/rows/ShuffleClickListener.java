package com.lanbetor.music.rows;

import android.os.RemoteException;
import android.view.View;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;

/**
 * Click handler for shuffle. If getShuffleMode is 0, it calls setShuffleMode(1), and also
 * setRepeatMode(2) when getRepeatMode is 1. If it is 1 or 2, it calls setShuffleMode(0). Any
 * other value changes nothing but still reports true.
 */
final class ShuffleClickListener implements View.OnClickListener {
    ShuffleClickListener(WidgetSkinHelper owner,
                         IPlaybackService svc, ResultCallback cb) {
        this.owner = owner;
        this.playback = svc;
        this.callback = cb;
    }
    @Override
    public final void onClick(View v) {
        try {
            int position = playback.getShuffleMode();
            if (position == 0) {
                playback.setShuffleMode(1);
                if (playback.getRepeatMode() == 1) {
                    playback.setRepeatMode(2);
                }
            } else if ((position == 1) || (position == 2)) {
                playback.setShuffleMode(0);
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
