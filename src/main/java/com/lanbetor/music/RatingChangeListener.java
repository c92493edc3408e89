/*
 * Sends ratings the user sets to the playback service on the scheduled executor; ratings set
 * programmatically are ignored.
 */
package com.lanbetor.music;

import android.util.Log;
import android.widget.RatingBar;

import java.util.concurrent.RejectedExecutionException;

final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
	final MediaPlaybackActivity activity;

	RatingChangeListener(MediaPlaybackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		IPlaybackService iPlaybackService = activity.playbackService;
		if (fromUser 
				&& iPlaybackService != null) {
			try {
				// Math.round rounds half up, so 3.5 stars becomes 4 and 2.4 becomes 2.
				int roundedRating = Math.round(ratingBar.getRating());
				MediaPlaybackActivity.scheduledExecutor.submit(new SetRatingTask(this, iPlaybackService, roundedRating));
			} catch (RejectedExecutionException e) {
				Log.e("MediaPlaybackActivity", "Failed to submit SET rating req: ", e);
			}
		}
	}
}
