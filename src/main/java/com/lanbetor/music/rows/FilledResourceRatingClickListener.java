/*
 * Handles a click on a filled star that setRating set from the plain on-icon resource when no
 * overlay layer was loaded. It passes that star's rating to the playback service and the result to
 * the callback.
 */
package com.lanbetor.music.rows;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;

final class FilledResourceRatingClickListener
        implements View.OnClickListener {
    FilledResourceRatingClickListener(WidgetSkinHelper owner,
                                      IPlaybackService svc,
                                      int pos, ResultCallback cb) {
        this.owner = owner;
        this.playback = svc;
        this.position = pos;
        this.callback = cb;
    }
    @Override
    public final void onClick(View v) {
        try {
            playback.setRating(position);
            // true is reported only once setRating has returned without a RemoteException.
            callback.accept(true);
        } catch (RemoteException e) {
            callback.accept(false);
            Log.e("WidgetSkinHelper", "Failed to set rating: ", e);
        }
    }
    final IPlaybackService playback;
    final int position;
    final WidgetSkinHelper owner;
    final ResultCallback callback;
}
