/*
 * Pauses the playback service from the activity's executor. Any exception, including a null
 * service, is only logged.
 */
package com.lanbetor.music;

import android.util.Log;

final class PauseRunnable implements Runnable {

	final PlayAnimationTouchListener owner;

	PauseRunnable(PlayAnimationTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			MusicUtils.service.pause();
		} catch (Exception e) {
			Log.e("BrowsingActivity", "Failed to pause: ", e);
		}
	}
}
