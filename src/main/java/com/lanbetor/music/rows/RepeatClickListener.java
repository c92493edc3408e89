package com.lanbetor.music.rows;

import android.os.RemoteException;
import android.view.View;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;

/**
 * Click handler for repeat, keyed on getRepeatMode. Mode 0 calls setRepeatMode(2). Mode 2
 * calls setRepeatMode(1), then setShuffleMode(0) if getShuffleMode is nonzero. Mode 1 or any
 * other value calls setRepeatMode(0).
 */
final class RepeatClickListener implements View.OnClickListener {
    RepeatClickListener(WidgetSkinHelper owner,
                        IPlaybackService svc,
                        ResultCallback cb) {
        this.owner = owner;
        this.playback = svc;
        this.callback = cb;
    }
    @Override
    public final void onClick(View v) {
        try {
            int mode = playback.getRepeatMode();
            if (mode == 0) {
                playback.setRepeatMode(2);
            } else if (mode == 2) {
                playback.setRepeatMode(1);
                if (playback.getShuffleMode() != 0) {
                    playback.setShuffleMode(0);
                }
            } else {
                playback.setRepeatMode(0);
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
