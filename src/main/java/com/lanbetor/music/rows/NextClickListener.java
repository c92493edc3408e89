package com.lanbetor.music.rows;

import android.os.RemoteException;
import android.view.View;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;

/**
 * Click handler for the next button. Each click calls next on the playback service, and a
 * RemoteException is caught here so it never reaches the view.
 */
final class NextClickListener implements View.OnClickListener {
    NextClickListener(WidgetSkinHelper owner,
                          IPlaybackService svc) {
        this.owner = owner;
        this.playback = svc;
        this.callback = null;
    }
    @Override
    public final void onClick(View v) {
        try {
            playback.next();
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
