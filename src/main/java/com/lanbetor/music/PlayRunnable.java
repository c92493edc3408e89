/*
 * Starts playback from the activity's executor. Any exception, including a null service, is only
 * logged.
 */
package com.lanbetor.music;

import android.util.Log;

final class PlayRunnable implements Runnable {

	final PlayAnimationTouchListener owner;

	PlayRunnable(PlayAnimationTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			MusicUtils.service.play();
		} catch (Exception e) {
			Log.e("BrowsingActivity", "Failed to play: ", e);
		}
	}
}
