/*
 * Handles a click on an empty star that setRating drew from a composed bitmap. It sends that
 * star's rating to the playback service and reports success, or a RemoteException, to the
 * callback.
 */
package com.lanbetor.music.rows;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;

final class EmptyBitmapRatingClickListener implements View.OnClickListener {
    EmptyBitmapRatingClickListener(WidgetSkinHelper owner,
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
            // position is the star's 1-based index from setRating, so clicking the third star sets
            // the rating to 3.
            playback.setRating(position);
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
