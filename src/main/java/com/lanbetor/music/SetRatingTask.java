/*
 * Sends one rating to the service on a worker thread, using the service reference captured when
 * the task was submitted; any exception is logged and the rating is dropped.
 */
package com.lanbetor.music;

import android.util.Log;

final class SetRatingTask implements Runnable {
	final RatingChangeListener owner;
	final IPlaybackService service;
	final int rating;

	SetRatingTask(RatingChangeListener owner, IPlaybackService service, int rating) {
		this.owner = owner;
		this.service = service;
		this.rating = rating;
	}

	@Override
	public final void run() {
		try {
			service.setRating(rating);
		} catch (Exception e) {
			Log.e("MediaPlaybackActivity", "Failed to set rating: ", e);
		}
	}
}
