/*
 * Forwards user rating changes to the playback service as a RatingSetRunnable submitted to the
 * activity's scheduler.
 */
package com.lanbetor.music.lockscreen;

import android.util.Log;
import android.widget.RatingBar;

import com.lanbetor.music.IPlaybackService;

import java.util.concurrent.RejectedExecutionException;

/**
 * Listener submitting rating changes made by the user to the playback service.
 */
final class RatingChangeListener implements  RatingBar.OnRatingBarChangeListener  {
	final LockScreenActivity activity;
	
	RatingChangeListener(LockScreenActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromTouch) {
		final IPlaybackService svc = activity.playbackService;
		// fromTouch filters out changes made by code, such as setRating after a fetch, so they are
		// not sent back to the service.
		if(fromTouch && svc != null) {
			try {
				// Rounds to an int: 3.5 becomes 4 and 3.4 becomes 3.
				final int iRating = Math.round(ratingBar.getRating());
				activity.scheduler.submit(new RatingSetRunnable(this,svc,iRating));
			} catch(RejectedExecutionException e) {
				Log.e("LockScreenActivity", "Failed to submit SET rating req: ", e);
			}
		}
	}

}
