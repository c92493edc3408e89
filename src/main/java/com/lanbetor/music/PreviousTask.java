/*
 * Runs the service's prev call on a worker thread; any exception, including a remote failure, is
 * only logged.
 */
package com.lanbetor.music;

import android.util.Log;

final class PreviousTask implements Runnable {
	final PreviousClickListener parent;

	PreviousTask(PreviousClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		try {
			parent.activity.playbackService.prev();
		} catch (Exception e) {
			Log.e("MediaPlaybackActivity", "Unexpected error in prev(): ", e);
		}
	}
}
