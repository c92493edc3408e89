/*
 * Reads the current track's rating from the playback service and posts it to the activity's
 * handler as message 4. A rating of -1 is retried once after 100 ms. An exception or an
 * interruption ends the poll without posting.
 */
package com.lanbetor.music;

import android.os.Message;
import android.util.Log;

final class RatingPoller implements Runnable {
    final IPlaybackService service;
    final MediaPlaybackActivity activity;

    RatingPoller(MediaPlaybackActivity activity, IPlaybackService service) {
        this.activity = activity;
        this.service = service;
    }

    @Override
    public final void run() {
        // At most two reads are made. With i at 0 and rating -1 it sleeps and reads again; with i
        // at 1 it gives up without posting.
        for (int i = 0; i < 2; i++) {
            int rating;
            try {
                rating = this.service.getRating();
            } catch (Exception e) {
                Log.e("MediaPlaybackActivity", "Unexpected error in getRating(): ", e);
                return;
            }

            if (rating != -1) {
                Message msg = this.activity.handler.obtainMessage(4);
                // The int is boxed into an Integer for msg.obj.
                msg.obj = rating;
                this.activity.handler.sendMessage(msg);
                return;
            }

            if (i == 1) {
                return;
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ie) {
                return;
            }
        }
    }
}
