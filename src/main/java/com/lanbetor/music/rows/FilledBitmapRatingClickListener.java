/*
 * Handles a click on a filled star that setRating drew from a recolored or overlaid bitmap. The
 * star's rating goes to the playback service, and success or a RemoteException is reported to the
 * callback.
 */
package com.lanbetor.music.rows;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.IPlaybackService;

final class FilledBitmapRatingClickListener implements View.OnClickListener {
    
    FilledBitmapRatingClickListener(WidgetSkinHelper owner,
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
            // A filled star sets its own rating, so clicking the second of four filled stars sets
            // 2 and lowers the rating.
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
